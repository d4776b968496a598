/*
 * Shadows that hand TabHost, TabActivity and ActivityGroup back to the framework's own code, with
 * the LocalActivityManager shadow doing the hosting. Manager keeps one controller per tab id, the
 * current id, the set of resumed ids and whether the group is resumed. startActivity pauses the
 * previous tab, builds the tab's activity on first use and resumes it only while the group is
 * resumed. dispatchResume and dispatchPause may come before or after startActivity, because
 * groupResumed gates every resume.
 */
package presentation.plannedtrip;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's own shadows of TabHost, its TabSpec, TabActivity and ActivityGroup keep tabs in a
 * list and never start a tab's activity, and the framework's LocalActivityManager needs more of
 * the system than Robolectric gives. These shadows let the framework's real tab code run and host
 * each tab's activity, built with Robolectric's ActivityController as a child of the tab activity
 * (getParent()), created when its tab is first shown and resumed while its tab is current and the
 * tab activity is resumed. Use with {@code @Config(shadows = { RealTabs.Host.class,
 * RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class })}.
 */
public final class RealTabs {
	private RealTabs() {
	}

	/**
	 * With no methods of its own, this shadow stands in for Robolectric's TabHost shadow, so
	 * TabHost calls fall through to the framework code.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Keyed by tab id, and each controller is kept for the manager's life, so revisiting a tab
		 * reuses the same activity instance.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		/**
		 * Ids whose activity is resumed right now, so that resume and pause each reach a
		 * controller at most once.
		 */
		private final Set<String> resumedIds = new HashSet<>();
		private String current;
		private boolean groupResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// Repeating the current id pauses nothing, so showing the same tab again leaves its
			// activity running.
			if (current != null && !current.equals(id))
				pause(current);
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				// The intent must name an explicit component, since its class name is all that is
				// used to build the activity.
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
						Manager.class.getClassLoader(), intent.getComponent().getClassName());
				controller = Robolectric.buildActivity(type, intent);
				// The manager's mParent is the hosting group, read by reflection, and it becomes
				// the child's getParent().
				shadowOf(controller.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				// Created and started but not resumed: resuming waits for the groupResumed check
				// below.
				controller.create().start().postCreate(null);
				started.put(id, controller);
			}
			current = id;
			if (groupResumed)
				resume(id);
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			groupResumed = true;
			if (current != null)
				resume(current);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupResumed = false;
			if (current != null)
				pause(current);
		}

		private void resume(String id) {
			// Switching A to B to A while the group is resumed pauses A, creates and resumes B,
			// pauses B, then resumes A's existing controller.
			if (resumedIds.add(id))
				started.get(id).resume().postResume();
		}

		private void pause(String id) {
			if (resumedIds.remove(id))
				started.get(id).pause();
		}
	}
}
