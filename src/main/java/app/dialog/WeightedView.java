package app.dialog;

/** A view whose share of its LinearLayout's height is its layout weight (the description panels). */
public interface WeightedView {
    int getViewHeight();

    void setYWeight(float weight);

    float getYWeight();
}
