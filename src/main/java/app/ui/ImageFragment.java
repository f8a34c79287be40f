/*
 * Shows one drawable resource, whose id arrives in the arguments, and tells the host activity when
 * its enter animation ends. onCreateAnimator attaches a listener to the custom image animator. The
 * activity is expected to implement AnimationListener, and it learns whether the requested
 * resource was the placeholder.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.res.Drawables;
import app.res.IdRes;
import app.res.ImageIds;
import app.res.LayoutRes;

public class ImageFragment extends Fragment {

    ImageView imageView;
    /**
     * Holds the drawable resource id from the arguments; it is 0 when no arguments were given.
     */
    int resId;

    public interface AnimationListener {
        /**
         * closable is true only when the requested resource id equals the placeholder drawable.
         */
        void onAnimationFinished(boolean closable);
    }

    public static ImageFragment newInstance(int resId) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("res_id", resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resId = getArguments().getInt("res_id");
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        // Only the image animator gets special handling, and only entering transitions report
        // completion; exits and other animations fall back to the default.
        if (nextAnim == ImageIds.imageAnimator) {
            final Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);

            if (enter) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If the activity does not implement AnimationListener, the cast throws,
                        // the exception is swallowed, and nothing is reported.
                        try {
                            if (getActivity() != null) {
                                ((AnimationListener) (getActivity()))
                                        .onAnimationFinished(resId == Drawables.placeholderImage);
                            }

                        } catch (Exception ex) {

                        }
                    }
                });
            }
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.fragmentImage, null);

        imageView = rootView.findViewById(IdRes.image);
        // If setting the resource throws, the placeholder is shown instead; closable still follows
        // resId, so the activity is then told false.
        try {
            imageView.setImageResource(resId);
        } catch (Exception ex) {
            imageView.setImageResource(Drawables.placeholderImage);
        }

        LinearLayout layout = (LinearLayout) rootView;
        layout.setClipChildren(false);
        layout.setClipToPadding(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clipping is turned off again on the view returned from onCreateView.
        super.onViewCreated(view, savedInstanceState);
        ViewGroup layout = (ViewGroup) view;
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
    }
}
