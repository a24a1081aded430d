/*
 * Drives ARouter navigation for a postcard built by PostcardBuilder. launch picks one of two
 * paths. With a result handler and a FragmentActivity source, it runs pretreatment, route
 * completion and interceptors itself, then starts the activity through a RouteFragment. Otherwise
 * it hands off to Postcard.navigation, passing a request code only when it is positive. An empty
 * path maps to a sentinel path that navigate and launch skip, and finishOnArrival adds a
 * CloseOnArrivalCallback that closes the source activity on arrival.
 */
package com.jalsario.video.feature.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import android.text.TextUtils;

public class RouteNavigator extends RouteConfig {

    private final PostcardBuilder builder;

    /**
     * Shared by all navigators; a failed lookup stays null and is retried on the next
     * non-green-channel navigation.
     */
    private static InterceptorService interceptorService;

    /**
     * Reads the static interceptorService field of ARouter's internal _ARouter class by
     * reflection, since navigateWithInterceptors runs interceptors without going through
     * Postcard.navigation. Any failure prints the stack trace and returns null.
     */
    private InterceptorService loadInterceptorService() {
        try {
            Class<?> clazz = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            Field field = clazz.getDeclaredField("interceptorService");
            field.setAccessible(true);
            return (InterceptorService) field.get(null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Starts an activity route through a RouteFragment that receives builder.callback, and throws
     * IllegalArgumentException for any other route type. The postcard must already be completed,
     * because its destination and extras are read here.
     */
    private void navigateToActivity(final FragmentActivity fragmentActivity, Postcard postcard) {
        if (postcard.getType() != RouteType.ACTIVITY) {
            throw new IllegalArgumentException("should be only route for activity");
        }
        Intent intent = new Intent(fragmentActivity, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        int flags = postcard.getFlags();
        // A flags value of -1 counts as unset and leaves the Intent's flags alone.
        if (-1 != flags) {
            intent.setFlags(flags);
        }
        String action = postcard.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        RouteFragment fragment = RouteFragment.newInstance(intent);
        fragment.attachTo(fragmentActivity, builder.callback);
    }

    /**
     * Goes step by step so the launch can pass through RouteFragment. A pretreatment service may
     * cancel it, and a completion failure goes to navigationCallback.onLost or, with no callback,
     * to the DegradeService. Non-green-channel routes then pass the interceptors. When the
     * callback is a CloseOnArrivalCallback, its onLost does nothing and the DegradeService is not
     * consulted.
     */
    private void navigateWithInterceptors(final FragmentActivity fragmentActivity, final Postcard postcard, final NavigationCallback navigationCallback) {
        PretreatmentService pretreatmentService = ARouter.getInstance().navigation(PretreatmentService.class);
        if (pretreatmentService != null && !pretreatmentService.onPretreatment(fragmentActivity, postcard)) {
            // pretreatment failed, navigation canceled.
            return;
        }

        try {
            // A throw here means the route could not be resolved; it is reported as lost and
            // navigation ends.
            LogisticsCenter.completion(postcard);
        } catch (Exception ex) {
            if (null != navigationCallback) {
                navigationCallback.onLost(postcard);
            } else {
                DegradeService degradeService = ARouter.getInstance().navigation(DegradeService.class);
                if (null != degradeService) {
                    degradeService.onLost(fragmentActivity, postcard);
                }
            }
            return;
        }

        if (null != navigationCallback) {
            navigationCallback.onFound(postcard);
        }
        // Green-channel postcards skip the interceptors and launch at once.
        if (!postcard.isGreenChannel()) {
            if (interceptorService == null) {
                interceptorService = loadInterceptorService();
            }
            if (null != interceptorService) {
                // onContinue may be called off the main thread, so it posts the launch to the main
                // looper, where fragment transactions must run. onInterrupt only reports and
                // starts nothing.
                interceptorService.doInterceptions(postcard, new InterceptorCallback() {
                    // Launches first and then reports arrival, so onArrival fires only after the
                    // fragment is attached.
                    private void continueNavigation(FragmentActivity activity, Postcard postcard) {
                        navigateToActivity(activity, postcard);
                        if (null != navigationCallback) {
                            navigationCallback.onArrival(postcard);
                        }
                    }

                    /**
                     * Continue process
                     *
                     * @param postcard route meta
                     */
                    @Override
                    public void onContinue(Postcard postcard) {
                        // 拦截器放行后，在主线程进行路由跳转。
                        new Handler(Looper.getMainLooper()).post(() -> continueNavigation(fragmentActivity, postcard));
                    }

                    /**
                     * Interrupt process.
                     *
                     * @param exception maybe some exception.
                     */
                    @Override
                    public void onInterrupt(Throwable exception) {
                        // This is the outer postcard, because onInterrupt receives only the
                        // Throwable.
                        if (null != navigationCallback) {
                            navigationCallback.onInterrupt(postcard);
                        }
                    }
                });
            } else {
                navigateToActivity(fragmentActivity, postcard);
                if (null != navigationCallback) {
                    navigationCallback.onArrival(postcard);
                }
            }
        } else {
            navigateToActivity(fragmentActivity, postcard);
            if (null != navigationCallback) {
                navigationCallback.onArrival(postcard);
            }
        }
    }

    /**
     * Plain ARouter navigation with no context, request code, handler or finish-on-arrival; the
     * sentinel path returns without doing anything.
     */
    public void navigate() {
        if ("/$Invalid/$path".equalsIgnoreCase(builder.postcard.getPath())) {
            return;
        }
        builder.postcard.navigation();
    }

    public void launch(@NonNull Activity from) {
        if ("/$Invalid/$path".equalsIgnoreCase(builder.postcard.getPath())) {
            return;
        }
        CloseOnArrivalCallback callback = null;
        if (builder.finishOnArrival) {
            callback = new CloseOnArrivalCallback(from);
        }
        // The RouteFragment path needs both a handler and a FragmentActivity; otherwise the
        // handler is not used.
        if (null != builder.callback && from instanceof FragmentActivity) {
            navigateWithInterceptors((FragmentActivity) from, builder.postcard, callback);
        } else {
            // 0 or less means a plain start without a result; withRequestCode only stores values
            // above 0.
            if (builder.requestCode <= 0) {
                builder.postcard.navigation(from, callback);
            } else {
                builder.postcard.navigation(from, builder.requestCode, callback);
            }
        }
    }

    private RouteNavigator(PostcardBuilder builder) {
        this.builder = builder;
    }

    /**
     * RouteBuilder variant that writes each extra and flag straight into a Postcard created in the
     * constructor, so its inherited params map stays empty. It adds long, Serializable, Bundle,
     * request-code and clear-task options.
     */
    public static class PostcardBuilder extends RouteBuilder {

        int enterAnim = -1, exitAnim = -1;
        int containerId = -1;
        int sceneId = -1;

        Postcard postcard;

        /**
         * The empty-path check reassigns only the local parameter, so the inherited path field
         * keeps the original value while the postcard uses the sentinel.
         */
        public PostcardBuilder(String path) {
            super(path);
            if (TextUtils.isEmpty(path)) {
                path = "/$Invalid/$path";
            }
            postcard = ARouter.getInstance().build(path);

        }


        @NonNull
        @Override
        public RouteNavigator build() {
            return new RouteNavigator(this);
        }

        /**
         * Resolves the route and builds an explicit Intent without starting it. Any exception
         * during resolution yields null, so callers must check the result.
         */
        @Override
        public Intent toIntent(@NonNull Context context) {
            try {
                LogisticsCenter.completion(postcard);
                Intent intent = new Intent(context, postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                int flags = postcard.getFlags();
                if (-1 != flags) {
                    intent.setFlags(flags);
                } else if (!(context instanceof Activity)) {    // Non activity, needs a new task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return intent;
            } catch (Exception ex) {
                return null;
            }
        }

        @NonNull
        @Override
        public PostcardBuilder addFlags(int flag) {
            // ORs the bits into the postcard's current flags, so current 0x10 with flag 0x4
            // becomes 0x14.
            if (null != postcard) {
                int flags = postcard.getFlags();
                flags |= flag;
                postcard.withFlags(flags);
            }
            return this;
        }

        @Override
        public PostcardBuilder putDouble(@NonNull String key, double value) {
            if (null != postcard) {
                postcard.withDouble(key, value);
            }
            return this;
        }

        @Override
        public PostcardBuilder putFloat(@NonNull String key, float value) {
            if (null != postcard) {
                postcard.withFloat(key, value);
            }
            return this;
        }

        @NonNull
        @Override
        public PostcardBuilder putInt(@NonNull String key, int value) {
            if (null != postcard) {
                postcard.withInt(key, value);
            }
            return this;
        }

        public PostcardBuilder putLong(@NonNull String key, long value) {
            if (null != postcard) {
                postcard.withLong(key, value);
            }
            return this;
        }

        public PostcardBuilder putSerializable(String key, Serializable value) {
            if (null != postcard) {
                postcard.withSerializable(key, value);
            }
            return this;
        }

        @NonNull
        @Override
        public PostcardBuilder putString(@NonNull String key, @NonNull String value) {
            if (null != postcard) {
                postcard.withString(key, value);
            }
            return this;
        }

        @NonNull
        @Override
        public PostcardBuilder putBoolean(String key, boolean value) {
            if (null != postcard) {
                postcard.withBoolean(key, value);
            }
            return this;
        }

        @NonNull
        public PostcardBuilder withExtras(@Nullable Bundle extras) {
            // A null bundle is ignored. Otherwise it is merged into the existing extras,
            // overwriting matching keys, or becomes the extras when there are none.
            if (null != extras) {
                if (null != postcard) {
                    if (null != postcard.getExtras()) {
                        postcard.getExtras().putAll(extras);
                    } else {
                        postcard.with(extras);
                    }
                }
            }
            return this;
        }

        public PostcardBuilder withRequestCode(int requestCode) {

            // After this check, launch sees a positive requestCode field and uses the navigation
            // overload that takes it.
            if (requestCode <= 0) {
                throw new IllegalArgumentException("requestCode should > 0");
            }
            //把requestCode同时保存到extra中
            this.putInt("requestCode", requestCode);
            this.requestCode = requestCode;
            return this;
        }

        @NonNull
        @Override
        public PostcardBuilder setFlags(int flags) {
            if (null != postcard) {
                postcard.withFlags(flags);
            }
            return this;
        }

        @NonNull
        @Override
        public PostcardBuilder setCallback(RouteHandler callback) {
            // Overridden only to return PostcardBuilder, so chained calls keep the subclass type.
            super.setCallback(callback);
            return this;
        }

        /** Starts the route as the root of a new task, closing every other screen. */
        public PostcardBuilder clearTask() {
            return addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * Finishes the source activity once the target route arrives; every other event is ignored.
     */
    private static class CloseOnArrivalCallback implements NavigationCallback {
        /**
         * Held weakly so a pending navigation does not keep the source activity from being
         * collected.
         */
        private final WeakReference<Activity> activityRef;

        CloseOnArrivalCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFound(Postcard postcard) {
        }

        @Override
        public void onLost(Postcard postcard) {
        }

        @Override
        public void onArrival(Postcard postcard) {
            if (null == activityRef.get()) {
                return;
            }
            final Activity activity = activityRef.get();
            // Skips activities that are already finishing or destroyed, so finish is not called
            // twice.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }

        @Override
        public void onInterrupt(Postcard postcard) {
        }
    }
}
