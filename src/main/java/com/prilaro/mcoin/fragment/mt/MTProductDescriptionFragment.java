/*
 * Shows the current workflow's product name with its price in the header, a collapsible product
 * description and a buy frame that notifies the host activity. The name, description, purchase
 * value and country code come from one workflow row queried by the id passed to newInstance. On
 * the first layout pass a one-shot listener records the description's natural height, then either
 * leaves it expanded with the arrow flipped or sets its height to 0. Later taps on the toggle
 * animate the height between 0 and that recorded value and rotate the arrow 180 degrees. The
 * expanded flag and workflow id are saved and restored so a rebuilt view returns to the same
 * state.
 */
package com.prilaro.mcoin.fragment.mt;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.animation.ResizeHeightAnimation;
import com.prilaro.mcoin.fragment.base.CustomAnimationFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;

public class MTProductDescriptionFragment extends CustomAnimationFragment {
    public static final String TAG = "MTProductDescriptionFragment";

    private long mCurrentWorkflowId;
    /**
     * Flipped on every toggle tap and saved; only the first layout pass reads it to choose the
     * starting state, and its default false makes a new screen start collapsed.
     */
    private boolean mIsProductDescriptionExpanded;
    /**
     * Natural height measured before any collapse; the expand animation grows the text back to
     * this value, and it stays 0 until the first layout pass.
     */
    private int mProductDescriptionTextViewHeight;

    /**
     * Set in onAttach and called from the buy frame's click handler.
     */
    private OnBuyProductListener mCallback;

    private TextView mProductDescriptionTextView;
    private FrameLayout mContinueProductButtonFrameLayout;
    private ImageView mToggleProductDescriptionImageView;

    /**
     * Host hook for the buy frame; it carries no arguments.
     */
    public interface OnBuyProductListener {
        public void onMTBuyProductButtonClicked();
    }

    /**
     * Forward navigation slides in from the right and out to the left, and the pop animations
     * reverse that when going back.
     */
    @Override
    public int getEnterAnimation() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_left;
    }

    @Override
    public int getEnterPopAnimation() {
        return android.R.anim.slide_in_left;
    }

    @Override
    public int getExitPopAnimation() {
        return android.R.anim.slide_out_right;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // A host without the interface fails this cast, and the exception is rethrown naming
            // the host.
            mCallback = (OnBuyProductListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBuyProductListener");
        }
    }

    /**
     * Keeping the id in the arguments bundle lets the framework recreate the fragment with it.
     */
    public static MTProductDescriptionFragment newInstance(long workflowId) {
        MTProductDescriptionFragment fragment = new MTProductDescriptionFragment();

        Bundle args = new Bundle();
        args.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", workflowId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so these fields survive rotation without onCreate
        // running again.
        setRetainInstance(true);

        mCurrentWorkflowId = getArguments().getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mt_product_description, container, false);

        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
            // Defaults to false when the key is missing, which means collapsed.
            mIsProductDescriptionExpanded = savedInstanceState.getBoolean("com.prilaro.mcoin.extra.IS_PRODUCT_DESCRIPTION_VISIBLE");
        }

        mProductDescriptionTextView = (TextView) v.findViewById(R.id.product_description_text_view);
        mContinueProductButtonFrameLayout = (FrameLayout) v.findViewById(R.id.buy_product_button_frame_layout);
        mToggleProductDescriptionImageView = (ImageView) v.findViewById(R.id.toggle_product_description_image_view);
        LinearLayout toggleProductDescriptionLayout = (LinearLayout) v.findViewById(R.id.toggle_product_description_relative_layout);
        TextView headerTextView = (TextView) v.findViewById(R.id.header_text_view);

        String productName = null;
        String productDescription = null;
        String purchaseValue = null;
        String countryMcc = null;

        // Queries the single row for this id; ascending update_timestamp makes the first row the
        // earliest updated if several are returned.
        Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, mCurrentWorkflowId),
                new String[] { "product_description", "product_name",
                        "purchase_value", "country_mcc" },
                null, null, "update_timestamp ASC");

        // With no row, all four values stay null, and the null description takes the branch that
        // hides the description views.
        if (cursor.moveToFirst()) {
            productName = cursor.getString(cursor.getColumnIndex("product_name"));
            productDescription = cursor.getString(cursor.getColumnIndex("product_description"));
            purchaseValue = cursor.getString(cursor.getColumnIndex("purchase_value"));
            countryMcc = cursor.getString(cursor.getColumnIndex("country_mcc"));
        }

        cursor.close();

        // Name, then the price text in parentheses: name Gold with price text 2 EUR gives Gold (2
        // EUR).
        headerTextView.setText(productName + " (" + OperatorCountryMapperUtils.getPrice(getActivity(), countryMcc, purchaseValue) + ")");

        // The toggle gets a click listener only when there is a description; otherwise the text
        // and the arrow are removed from layout.
        if (productDescription != null) {
            mProductDescriptionTextView.setText(productDescription);
            toggleProductDescriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first, but the direction is chosen from the view's
                    // current height, so the animation follows what is on screen.
                    mIsProductDescriptionExpanded = !mIsProductDescriptionExpanded;

                    // A height of 0 means collapsed, so this branch grows the text to the recorded
                    // height while fading it in.
                    if (mProductDescriptionTextView.getHeight() == 0) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);

                        Animation anim = new ResizeHeightAnimation(mProductDescriptionTextView, mProductDescriptionTextViewHeight);
                        // true makes the children share the set's interpolator, and the 250 ms
                        // duration on the set applies to both resize and fade; fill-after keeps
                        // the end state.
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(anim);
                        animationSet.addAnimation(fadeIn);
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(250);
                        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        mProductDescriptionTextView.startAnimation(animationSet);

                        // Pivots at half width and half height, so the arrow turns about its own
                        // centre; fill-after leaves it at 180 degrees once done.
                        RotateAnimation anim2 = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim2.setFillAfter(true);
                        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim2.setDuration(250);
                        mToggleProductDescriptionImageView.startAnimation(anim2);
                    } else {
                        // Collapse path: shrink to 0 while fading out, and turn the arrow back
                        // from 180 to 0 degrees.
                        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

                        Animation anim = new ResizeHeightAnimation(mProductDescriptionTextView, 0);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(anim);
                        animationSet.addAnimation(fadeOut);
                        animationSet.setFillAfter(true);
                        animationSet.setDuration(250);
                        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        mProductDescriptionTextView.startAnimation(animationSet);

                        RotateAnimation anim2 = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        anim2.setFillAfter(true);
                        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim2.setDuration(250);
                        mToggleProductDescriptionImageView.startAnimation(anim2);
                    }
                }
            });

        } else {
            mProductDescriptionTextView.setVisibility(View.GONE);
            mToggleProductDescriptionImageView.setVisibility(View.GONE);
        }

        // Runs on the first layout pass, when the measured height is known, and removes itself so
        // it runs only once.
        mProductDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the only name for this call below API 16; from
                // Jelly Bean on, the newer name is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mProductDescriptionTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mProductDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Read before the height is set to 0 below, so a view measured at 120 px keeps 120
                // as its expand target while collapsed.
                mProductDescriptionTextViewHeight = mProductDescriptionTextView.getMeasuredHeight();

                // Restored as expanded: the text keeps its full height, and the arrow is flipped
                // at once with zero duration.
                if (mIsProductDescriptionExpanded) {
                    RotateAnimation anim2 = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    anim2.setFillAfter(true);
                    anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim2.setDuration(0);
                    mToggleProductDescriptionImageView.startAnimation(anim2);
                } else {
                    // Collapsed: height 0 goes into the layout params, so getHeight later returns
                    // 0 and the next tap expands.
                    ViewGroup.LayoutParams params = mProductDescriptionTextView.getLayoutParams();
                    params.height = 0;
                }

                // Applies the height change made to the layout params above.
                mProductDescriptionTextView.requestLayout();
            }
        });

        mContinueProductButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the host; the fragment itself starts nothing on buy.
                mCallback.onMTBuyProductButtonClicked();
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
        // Lets the first layout pass of a rebuilt view restore the expanded or collapsed state.
        outState.putBoolean("com.prilaro.mcoin.extra.IS_PRODUCT_DESCRIPTION_VISIBLE", mIsProductDescriptionExpanded);
    }
}
