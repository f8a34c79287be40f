/*
 * Target for Glide requests: holds its Request, reports its size asynchronously through
 * SizeReadyCallback, receives start, failure, ready and clear events for a resource of type R, and
 * gets lifecycle events as a LifecycleListener.
 */
package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.transition.Transition;

public interface Target<R> extends LifecycleListener {

    void setRequest(Request request);

    Request getRequest();

    void getSize(SizeReadyCallback cb);

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(R resource, Transition<? super R> transition);

    void onLoadCleared(Drawable placeholder);

    void removeCallback(SizeReadyCallback cb);
}
