/*
 * Renders a five-stage bar from a RealmBarDataModel. The constructor inflates the layout, caches
 * its child views, applies a default visibility set and collects the five stage images into an
 * array. setBarByData resets that default, fills the labels and colours stages through
 * showStagesByRanking. It switches to an activation panel when the model needs activation outside
 * report mode, or to an alternate text and progress pair when the type is "FOG". Host screens wire
 * the arrow and activate taps through the listener setters.
 */
package com.galtarel.shamir.ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.utils.GeneralMethods;

public class ProgressBarWidget extends LinearLayout {

    private ImageView mImgFirstStage;
    private ImageView mImgSecondStage;
    private ImageView mImgThirdStage;
    private ImageView mImgFourthStage;
    private ImageView mImgFifthStage;
    private ImageView mImgBeta;
    private ImageView mImgExistOne;
    private ImageView mImgExistTwo;
    private TextView mTvFirstStage;
    private TextView mTvSecondStage;
    private TextView mTvThirdStage;
    private TextView mTvFourthStage;
    private TextView mTvFifthStage;
    private TextView mTvExposuresInfo;
    private TextView mTvBarType;
    private TextView mTvBarValue;
    private TextView mTvActivate;
    private TextView mTvBarValueDayWeek;
    private LinearLayout mLlActivation;
    private LinearLayout mLlProgress;
    private LinearLayout mLlFogText;
    private LinearLayout mLlFogProgress;
    private LinearLayout mLlRegularText;
    private LinearLayout mLlRegularProgress;
    private LinearLayout mLlColorFilter;
    private ImageView mImgArrow;
    private ImageView mImgBarIcon;
    /**
     * Stage images in display order, index 0 for the first stage; filled by setImageArray and read
     * by showStagesByRanking, which indexes it by stage position.
     */
    private ImageView[] mImgStagesArray;
    private boolean isReportData = false;
    /**
     * Drawables for stages 1 to 5, applied by showStagesByRanking; they are public, static and not
     * final, so reassigning one changes the colour every instance uses on its next ranking update.
     */
    public static int FIRST_STAGE_COLOR = R.drawable.stage_gradient_color_first;
    public static int SECOND_STAGE_COLOR = R.drawable.stage_gradient_color_second;
    public static int THIRD_STAGE_COLOR = R.drawable.stage_gradient_color_third;
    public static int FOURTH_STAGE_COLOR = R.drawable.stage_gradient_color_four;
    public static int FIFTH_STAGE_COLOR = R.drawable.stage_gradient_color_five;
    private static final String transparentColor = "#00000000";
    private static final String alphaColor = "#4D000000";



    private Context mContext;

    public ProgressBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Order matters: the layout must be inflated before init looks up children, init must run
        // before setViewsBehavior and setImageArray read those fields, and the TypedArray is
        // recycled last.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.widget_progress_bar);
        inflater.inflate(R.layout.layout_progress_bar_widget, this);
        init();
        afterInit(a);
        setImageArray();
        a.recycle();
    }

    private void init() {
        mImgFirstStage = (ImageView) findViewById(R.id.imgFirstRange);
        mImgSecondStage = (ImageView) findViewById(R.id.imgSecondRange);
        mImgThirdStage = (ImageView) findViewById(R.id.imgThirdRange);
        mImgFourthStage = (ImageView) findViewById(R.id.imgFourthRange);
        mImgFifthStage = (ImageView) findViewById(R.id.imgFifthRange);
        mImgBeta = (ImageView) findViewById(R.id.imgBeta);
        mImgExistOne = (ImageView) findViewById(R.id.imgExistRangeOne);
        mImgExistTwo = (ImageView) findViewById(R.id.imgExistRangeTwo);
        mImgArrow = (ImageView) findViewById(R.id.imgArrow);
        mImgBarIcon = (ImageView) findViewById(R.id.imgBarIcon);

        mTvFirstStage = (TextView) findViewById(R.id.tvFirstRange);
        mTvSecondStage = (TextView) findViewById(R.id.tvSecondRange);
        mTvThirdStage = (TextView) findViewById(R.id.tvThirdRange);
        mTvFourthStage = (TextView) findViewById(R.id.tvFourthRange);
        mTvFifthStage = (TextView) findViewById(R.id.tvFifthRange);
        mTvExposuresInfo = (TextView) findViewById(R.id.tvExposuresInfo);
        mTvBarType = (TextView) findViewById(R.id.tvBarType);
        mTvBarValue = (TextView) findViewById(R.id.tvBarValue);
        mTvActivate = (TextView) findViewById(R.id.tvActivate);
        mTvBarValueDayWeek = (TextView) findViewById(R.id.tvBarValueType);
        mLlFogText = findViewById(R.id.linearFogText);
        mLlRegularText = findViewById(R.id.linearRegularText);
        mLlRegularProgress = findViewById(R.id.linearProgressRegular);
        mLlFogProgress = findViewById(R.id.linearProgressFog);
        mLlActivation = findViewById(R.id.linearActivate);
        mLlProgress = findViewById(R.id.linearProgress);
        mLlColorFilter = findViewById(R.id.linearColorFilter);

    }

    private void setImageArray() {
        mImgStagesArray = new ImageView[5];
        mImgStagesArray[0] = mImgFirstStage;
        mImgStagesArray[1] = mImgSecondStage;
        mImgStagesArray[2] = mImgThirdStage;
        mImgStagesArray[3] = mImgFourthStage;
        mImgStagesArray[4] = mImgFifthStage;
    }

    private void afterInit(TypedArray a) {
        setViewsBehavior();
    }

    /**
     * Default visibility state: regular text and progress shown with the unit label, while the fog
     * views, activation panel, exposures text and colour filter are hidden. The constructor and
     * each setBarByData call start from it, so a widget reused for another bar does not keep views
     * shown by a previous call.
     */
    private void setViewsBehavior() {
        mLlActivation.setVisibility(GONE);
        mLlProgress.setVisibility(VISIBLE);
        mLlFogText.setVisibility(GONE);
        mLlFogProgress.setVisibility(GONE);
        mLlRegularText.setVisibility(VISIBLE);
        mLlRegularProgress.setVisibility(VISIBLE);
        mTvBarValueDayWeek.setVisibility(VISIBLE);
        mTvExposuresInfo.setVisibility(GONE);
        mLlColorFilter.setVisibility(GONE);
    }

    /**
     * With null data only the visibility reset happens and earlier texts and images stay. The
     * isReportData parameter, not the field of the same name, decides between the activation panel
     * and the values, and whether exposures text appears.
     */
    public void setBarByData(RealmBarDataModel data, boolean isReportData) {
        setViewsBehavior();
        if (data != null) {
            if (data.isNeedBetaImage()) {
                mImgBeta.setVisibility(VISIBLE);
            } else {
                mImgBeta.setVisibility(GONE);
            }
            // Ids of zero or below leave the current icon; an exception from setImageResource is
            // printed and the rest of the bar is still filled.
            if (data.getSmallIcon() > 0) {
                try {
                    mImgBarIcon.setImageResource(data.getSmallIcon());
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            mTvBarType.setText(GeneralMethods.nullCheck(data.getTypeName()));
            // Activation branch: the activation panel and colour filter are shown and all five
            // stages are greyed, while stage labels, value and unit text are not rewritten.
            if (data.isNeedActivation() && !isReportData) {
                mLlActivation.setVisibility(VISIBLE);
                mLlProgress.setVisibility(VISIBLE);
                mLlColorFilter.setVisibility(VISIBLE);
                showStagesByRanking(0);
            } else {
                mTvBarValueDayWeek.setText(GeneralMethods.nullCheck(data.getUnitOfMeasureText()));
                mTvFirstStage.setText(GeneralMethods.nullCheck(data.getFirstStageText()));
                mTvSecondStage.setText(GeneralMethods.nullCheck(data.getSecondStageText()));
                mTvThirdStage.setText(GeneralMethods.nullCheck(data.getThirdStageText()));
                mTvFourthStage.setText(GeneralMethods.nullCheck(data.getFourthStageText()));
                mTvFifthStage.setText(GeneralMethods.nullCheck(data.getFifthStageText()));
                // Exposures text is shown only in report mode and only when present; otherwise it
                // stays hidden, as the reset left it.
                if (data.getExposuresInfo() != null && isReportData) {
                    mTvExposuresInfo.setText(data.getExposuresInfo());
                    mTvExposuresInfo.setVisibility(VISIBLE);
                } else {
                    mTvExposuresInfo.setVisibility(GONE);
                }
                mTvBarValue.setText(GeneralMethods.nullCheck(data.getBarValueText()));
                showStagesByRanking(data.getRanking());
                // A null type keeps the regular layout from the reset, and so does any type other
                // than the exact, case-sensitive "FOG".
                if (data.getType() != null) {
                    // Only the sign of this value is used: an amount of 30 gives 0.5 and both
                    // exist images get their coloured drawables, while 0 or less gives 0.0 or
                    // below and both turn grey.
                    double doubleHours = data.getAmount() / 60.00;
                    if (data.getType().equals("FOG")) {
                        if (doubleHours > 0) {
                            mImgExistOne.setImageResource(R.drawable.stage_gradient_color_exist_one);
                            mImgExistTwo.setImageResource(R.drawable.stage_gradient_color_exist_two);
                        } else {
                            mImgExistOne.setImageResource(R.drawable.stage_gradient_color_grey);
                            mImgExistTwo.setImageResource(R.drawable.stage_gradient_color_grey);
                        }
                        // Swaps the regular text and progress rows for the fog pair and hides the
                        // unit label that was set above.
                        mTvBarValueDayWeek.setVisibility(GONE);
                        mLlFogText.setVisibility(VISIBLE);
                        mLlRegularText.setVisibility(GONE);
                        mLlFogProgress.setVisibility(VISIBLE);
                        mLlRegularProgress.setVisibility(GONE);
                    }

                }
            }
        }
    }

    /**
     * Colours the first ranking stages and greys the rest. Every stage is greyed first, so a lower
     * ranking than the previous call clears stages that were coloured. For ranking 3, indices 0 to
     * 2 get the first, second and third drawables and 3 and 4 stay grey; 0 or a negative ranking
     * leaves all grey. Ranking must not exceed 5, since the loop indexes the five-element array
     * directly.
     */
    private void showStagesByRanking(int ranking) {
        if (mImgStagesArray != null) {
            for (int i = 0; i < mImgStagesArray.length; i++) {
                ImageView imgStage = mImgStagesArray[i];
                if (imgStage != null) {
                    imgStage.setImageResource(R.drawable.stage_gradient_color_grey);
                }
            }

            for (int i = 0; i < ranking; i++) {
                ImageView imgStage = mImgStagesArray[i];
                if (imgStage != null) {
                    switch (i) {
                        case 0:
                            imgStage.setImageResource(FIRST_STAGE_COLOR);
                            break;
                        case 1:
                            imgStage.setImageResource(SECOND_STAGE_COLOR);
                            break;
                        case 2:
                            imgStage.setImageResource(THIRD_STAGE_COLOR);
                            break;
                        case 3:
                            imgStage.setImageResource(FOURTH_STAGE_COLOR);
                            break;
                        case 4:
                            imgStage.setImageResource(FIFTH_STAGE_COLOR);
                            break;
                    }
                }
            }
        }
    }


    public void setArrowClickListener(OnClickListener listener) {
        mImgArrow.setOnClickListener(listener);
    }

    public void setActivateClickListener(OnClickListener listener) {
        mTvActivate.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setArrowVisibility(int visibility) {
        mImgArrow.setVisibility(visibility);
    }
}
