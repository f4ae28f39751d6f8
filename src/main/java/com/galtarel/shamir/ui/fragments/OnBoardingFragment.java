/*
 * Fills one page of a three-page tutorial with an animated GIF and a title chosen by page
 * position, using French GIF variants when GeneralMethods' French version check is true.
 * newInstance stores the position in the arguments, beforeInit reads it back, and afterInit
 * applies it through onPageSelected. onPageSelected is public, so a caller can switch this same
 * fragment to another page once its views are bound.
 */
package com.galtarel.shamir.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

import pl.droidsonroids.gif.GifImageView;

public class OnBoardingFragment extends BaseFragment
{
    private ImageView mImgCover;
    private TextView mTvTitle;
    private GifImageView mGifImageView;

    /**
     * Stays -1 when there are no arguments, and then afterInit falls to the default case and shows
     * the first page.
     */
    private int position = -1;

    /**
     * Keeping the position in the arguments bundle lets it survive when the framework recreates
     * the fragment.
     */
    public static OnBoardingFragment newInstance(int position) {
        OnBoardingFragment fragment = new OnBoardingFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayout()
    {
        return R.layout.fragment_on_boarding;
    }

    @Override
    protected void beforeInit()
    {
        getBundle();
    }

    private void getBundle()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // getInt returns 0 when the key is missing, which maps to the first page.
            position = bundle.getInt("position");
        }
    }

    @Override
    protected void init(View v)
    {
        mImgCover = (ImageView) v.findViewById(R.id.imgCoverImage);
        mTvTitle = (TextView) v.findViewById(R.id.tvTitle);
	    mGifImageView = (GifImageView) v.findViewById(R.id.gifImageView);

    }

    @Override
    protected void afterInit()
    {
        onPageSelected(position);
    }

    /**
     * Needs init to have run first, because every branch writes to mGifImageView and mTvTitle.
     */
    public void onPageSelected(int position)
    {
	    Logger.Log("onPageSelected");
        this.position = position;
        switch (this.position)
        {
            case 0:
                doFirstTutorialPage();
                break;
            case 1:
	            // Only page 1 clears the current drawable before setting its GIF; the other pages
	            // replace the image directly.
	            mGifImageView.setImageDrawable(null);
                doSecondTutorialPage();
                break;
            case 2:
                doThirdTutorialPage();
                break;
            // Any position outside 0 to 2, such as -1 or 5, shows the first page.
            default:
                doFirstTutorialPage();
                break;
        }

    }

    private void doFirstTutorialPage()
    {
	    // Only the GIF resource depends on the version check; the title string is the same in both
	    // cases.
	    if (GeneralMethods.isOjoliFrenchVersion())
	    {
		    mGifImageView.setImageResource(R.drawable.turtorial_gif_one_french);
	    }
	    else
	    {
		    mGifImageView.setImageResource(R.drawable.turtorial_gif_one);
	    }

        mTvTitle.setText(R.string.learn_what_affects_your_vision);
    }

    private void doSecondTutorialPage()
    {
	    if (GeneralMethods.isOjoliFrenchVersion())
	    {
		    mGifImageView.setImageResource(R.drawable.turtorial_gif_two_french);
	    }
	    else
	    {
		    mGifImageView.setImageResource(R.drawable.turtorial_gif_two);
	    }

        mTvTitle.setText(R.string.get_full_analysis_of_your_vision_risks_in_fifth_teen_days);
    }

    private void doThirdTutorialPage()
    {
	    if (GeneralMethods.isOjoliFrenchVersion())
	    {
		    mGifImageView.setImageResource(R.drawable.turtorial_gif_three_french);
	    }
	    else
	    {
		    mGifImageView.setImageResource(R.drawable.turtorial_gif_three);
	    }

        mTvTitle.setText(R.string.get_your_first_personal_glasses);
    }
}
