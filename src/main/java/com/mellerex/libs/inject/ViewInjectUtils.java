/*
 * Reflection-based binding for activities and support fragments. Each entry point picks a root
 * view, then inject walks the target's class and its superclasses, sets annotated fields to the
 * views found under that root, and wires annotated methods as click listeners. For an activity the
 * layout must exist before the search, so injectActivity calls setContentView first and then
 * searches the decor view.
 */
package com.mellerex.libs.inject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解注入：@ContentView设置布局，@ViewInject按id给字段赋值，@OnClick绑定点击。
 * 布局中没有的id跳过。
 */
public final class ViewInjectUtils {

	public static void injectActivity(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (null != contentView) {
			activity.setContentView(contentView.value());
		}
		// Runs even without @ContentView, so an activity that sets its own layout can still use
		// field and click injection.
		inject(activity, activity.getWindow().getDecorView());
	}

	/** 返回按@ContentView生成的根布局，没有注解时返回null */
	public static View injectFragment(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
		ContentView contentView = fragment.getClass().getAnnotation(ContentView.class);
		if (null == contentView) {
			return null;
		}
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View root = inflater.inflate(contentView.value(), container, false);
		inject(fragment, root);
		return root;
	}

	/** 从目标类向上到android的类为止，注入字段并绑定点击 */
	private static void inject(final Object target, View root) {
		// Stops at the first class whose name starts with android., so framework superclasses are
		// never scanned. Private members declared in app superclasses are included.
		for (Class<?> type = target.getClass(); null != type && !type.getName().startsWith("android."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				// A missing id gives null here, which leaves the field as it was instead of
				// writing null into it.
				View view = null == viewInject ? null : root.findViewById(viewInject.value());
				if (null != view) {
					field.setAccessible(true);
					try {
						field.set(target, view);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (null == onClick) {
					continue;
				}
				method.setAccessible(true);
				// One listener per annotated method is shared by all of that method's ids.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The method must take exactly one View parameter. Any other signature
							// makes invoke throw IllegalArgumentException at click time.
							method.invoke(target, v);
						} catch (InvocationTargetException e) {
							// Rethrows the method's own exception, unwrapped from the reflection
							// wrapper.
							throw new RuntimeException(e.getCause());
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				};
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (null != view) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}
}
