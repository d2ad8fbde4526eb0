/*
 * Shows one product of a stored workflow: its name with the price in the header, the price again,
 * and a description the user can expand or collapse. The workflow row is read from the content
 * provider by the id passed to newInstance, and the views are filled in onCreateView. A one-shot
 * layout listener measures the description's full height, which the toggle click then animates to
 * or from zero. The expanded flag survives through the saved state, and a click on the buy button
 * is only forwarded to the hosting Activity.
 */
package com.prilaro.mcoin.fragment.mo;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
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

/**
 * This <code>Fragment</code> presents the product name, its price and an
 * expandable description of the product. It communicates the click on the
 * buy product button via the <code>OnBuyProductListener</code>.
 * <p/>
 *
 */
public class MOProductDescriptionFragment extends CustomAnimationFragment {

    public static final String TAG = MOProductDescriptionFragment.class
            .getSimpleName();

    /**
     * Puts the workflow id into the arguments under the same key that onCreate reads back, so the
     * id is still there when the system recreates the fragment from its arguments.
     */
    public static MOProductDescriptionFragment newInstance(long currentWorkflowId) {
        MOProductDescriptionFragment fragment = new MOProductDescriptionFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", currentWorkflowId);
        fragment.setArguments(arguments);

        return fragment;
    }

    private TextView mProductDescriptionTextView;
    private ImageView mToggleProductDescriptionImageView;
    private TextView mPriceTextView;
    private FrameLayout mBuyProductButtonFrameLayout;
    private OnBuyProductListener mCallback;
    /**
     * True while the description is expanded. Each toggle click flips it, onSaveInstanceState
     * saves it, and the layout listener reads it to pick the starting state.
     */
    private boolean mIsProductDescriptionExpanded;
    /**
     * Row id in the workflow provider; it is 0 when the argument or saved value is missing.
     */
    private long mCurrentWorkflowId;
    /**
     * Full height of the description as first laid out with its text, in pixels. The layout
     * listener sets it, and the expand branch uses it as the target height.
     */
    private int mProductDescriptionTextViewHeight;

    /**
     * First entry slides in from the right, and the fragment slides out to the left when another
     * screen replaces it; the pop pair below uses the platform slides in the opposite direction
     * for going back.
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

    /**
     * Represents the interface to be implemented by users of this Fragment,
     * so it can better communicate and pass the results.
     */
    public interface OnBuyProductListener {
        public void onMOBuyProductButtonClicked();
    }

    /**
     * Fails at once, with a clear message, if the hosting Activity does not implement
     * OnBuyProductListener, because the buy click calls mCallback without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnBuyProductListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBuyProductListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the measured height and the
        // expanded flag outlive the view, which onCreateView rebuilds each time.
        setRetainInstance(true);
        mCurrentWorkflowId = getArguments().getLong(
                "com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        int layout = R.layout.fragment_mo_product_description;
        View v = inflater.inflate(layout, container, false);

        // Saved values override the fields; a missing id reads as 0 and a missing flag as false,
        // which means collapsed.
        if (savedInstanceState != null) {
            mCurrentWorkflowId = savedInstanceState.getLong(
                    "com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);
            mIsProductDescriptionExpanded = savedInstanceState
                    .getBoolean("com.prilaro.mcoin.extra.IS_PRODUCT_DESCRIPTION_VISIBLE");
        }

        mProductDescriptionTextView = (TextView) v
                .findViewById(R.id.product_description_text_view);
        mBuyProductButtonFrameLayout = (FrameLayout) v
                .findViewById(R.id.buy_product_button_frame_layout);
        mToggleProductDescriptionImageView = (ImageView) v
                .findViewById(R.id.toggle_product_description_image_view);
        LinearLayout toggleProductDescriptionLayout = (LinearLayout) v
                .findViewById(R.id.toggle_product_description_relative_layout);
        TextView productNameTextView = (TextView) v
                .findViewById(R.id.header_text_view);
        mPriceTextView = (TextView) v.findViewById(R.id.price_text_view);

        String productName = null;
        String productDescription = null;
        String productPrice = null;
        String countryMcc = null;

        // Appending the id to the content URI targets a single workflow row; only the first row
        // returned is read.
        Uri workflowUri = ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI,
                mCurrentWorkflowId);

        Cursor c = getActivity().getContentResolver().query(workflowUri, new String[] {
                "product_description", "product_name",
                "purchase_value", "country_mcc"
        }, null, null, "update_timestamp ASC");

        // With no row, all four strings stay null, and the null description hides the description
        // views further down.
        if (c.moveToFirst()) {
            productName = c.getString(c.getColumnIndex("product_name"));
            productDescription = c.getString(c
                    .getColumnIndex("product_description"));
            productPrice = c.getString(c.getColumnIndex("purchase_value"));
            countryMcc = c.getString(c.getColumnIndex("country_mcc"));
        }

        c.close();

        // The header shows the name followed by the formatted price in parentheses, the same value
        // the price label gets.
        productNameTextView.setText(productName
                + " ("
                + OperatorCountryMapperUtils.getPrice(getActivity(), countryMcc,
                        productPrice) + ")");

        if (productDescription != null) {
            mProductDescriptionTextView.setText(productDescription);
            toggleProductDescriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first, but it does not pick the direction; it only
                    // records the state for saving and for the next layout pass.
                    mIsProductDescriptionExpanded = !mIsProductDescriptionExpanded;

                    // A zero height means collapsed, so this branch expands: the height grows from
                    // 0 to the measured height while alpha goes from 0 to 1, and the arrow turns
                    // from 0 to 180 degrees about its centre. All of this runs over 250 ms, with
                    // fill-after so the end state stays.
                    if (mProductDescriptionTextView.getHeight() == 0) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        ResizeHeightAnimation resizeHeightAnimation = new ResizeHeightAnimation(
                                mProductDescriptionTextView, mProductDescriptionTextViewHeight);

                        AnimationSet animSet = new AnimationSet(true /* shareInterpolator */);
                        animSet.addAnimation(resizeHeightAnimation);
                        animSet.addAnimation(alphaAnimation);
                        animSet.setFillAfter(true);
                        animSet.setDuration(250);
                        animSet.setInterpolator(new AccelerateDecelerateInterpolator());

                        mProductDescriptionTextView.startAnimation(animSet);

                        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 180.0f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateAnimation.setDuration(250);
                        mToggleProductDescriptionImageView.startAnimation(rotateAnimation);
                    } else {
                        // Collapses in reverse: the height goes to 0, alpha goes from 1 to 0, and
                        // the arrow returns from 180 to 0 degrees, also over 250 ms.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        ResizeHeightAnimation resizeHeightAnimation = new ResizeHeightAnimation(
                                mProductDescriptionTextView, 0);

                        AnimationSet animSet = new AnimationSet(true /* shareInterpolator */);
                        animSet.addAnimation(resizeHeightAnimation);
                        animSet.addAnimation(alphaAnimation);
                        animSet.setFillAfter(true);
                        animSet.setDuration(250);
                        animSet.setInterpolator(new AccelerateDecelerateInterpolator());

                        mProductDescriptionTextView.startAnimation(animSet);

                        RotateAnimation rotateAnimation = new RotateAnimation(180.0f, 0f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateAnimation.setDuration(250);
                        mToggleProductDescriptionImageView.startAnimation(rotateAnimation);
                    }
                }
            });
        } else {
            // Without a description, the text and the arrow are both removed from the layout, and
            // the toggle gets no click listener.
            mProductDescriptionTextView.setVisibility(View.GONE);
            mToggleProductDescriptionImageView.setVisibility(View.GONE);
        }

        // Runs on the first layout after the text is set, to capture the description's natural
        // height before it is collapsed.
        mProductDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself first so it runs only once. removeOnGlobalLayoutListener
                        // exists only from API 16 (Jelly Bean), so older devices use the older
                        // method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mProductDescriptionTextView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            mProductDescriptionTextView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }

                        // Measured with the full text, so this is the height the expand branch
                        // animates back to.
                        mProductDescriptionTextViewHeight = mProductDescriptionTextView
                                .getMeasuredHeight();

                        // When an expanded state is restored, the text keeps its full height and
                        // the arrow turns to 180 degrees at once (duration 0) to match. Otherwise
                        // the height is forced to 0, so the description starts collapsed.
                        if (mIsProductDescriptionExpanded) {
                            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 180.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnimation.setFillAfter(true);
                            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            rotateAnimation.setDuration(0);
                            mToggleProductDescriptionImageView.startAnimation(rotateAnimation);
                        } else {
                            mProductDescriptionTextView.getLayoutParams().height = 0;
                        }

                        mProductDescriptionTextView.requestLayout();
                    }
                });

        mPriceTextView.setText(OperatorCountryMapperUtils.getPrice(getActivity(), countryMcc,
                productPrice));

        // The buy click carries no data; the Activity decides what to do next.
        mBuyProductButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onMOBuyProductButtonClicked();
            }
        });

        return v;
    }

    /**
     * Stores the id and the expanded flag under the keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", mCurrentWorkflowId);
        savedInstanceState.putBoolean("com.prilaro.mcoin.extra.IS_PRODUCT_DESCRIPTION_VISIBLE",
                mIsProductDescriptionExpanded);
    }
}
