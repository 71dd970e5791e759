package jn.app.browser.Russianbrowser.courveFilters;

import java.util.ArrayList;
import java.util.List;

import jn.app.browser.Russianbrowser.R;

/**
 * The tone-curve sets offered by the editors: a default set and the twelve sets behind the
 * img_acv1..img_acv12 buttons. The sets share the curve files in res/raw.
 */
public class EffectService {

    private static EffectService inst;

    // curve_1 brighter, curve_2 darker, curve_3 more contrast, curve_4 faded, curve_5 warm,
    // curve_6 cool, curve_7 vintage, curve_8 cross-processed.
    private static final int[] CURVES = {
            R.raw.curve_1, R.raw.curve_2, R.raw.curve_3, R.raw.curve_4,
            R.raw.curve_5, R.raw.curve_6, R.raw.curve_7, R.raw.curve_8
    };

    public static EffectService getInst() {
        if (inst == null) {
            inst = new EffectService();
        }
        return inst;
    }

    /** The curves at the given 1-based numbers, in that order. */
    private static List<FilterEffect> curves(int... numbers) {
        List<FilterEffect> list = new ArrayList<>();
        for (int number : numbers) {
            list.add(new FilterEffect(CURVES[number - 1]));
        }
        return list;
    }

    public List<FilterEffect> getLocalFilters() {
        return curves(1, 2, 3, 4, 5, 6);
    }

    public List<FilterEffect> getLocalFilters1() {
        return curves(1, 3, 5, 7);
    }

    public List<FilterEffect> getLocalFilters2() {
        return curves(2, 4, 6, 8);
    }

    public List<FilterEffect> getLocalFilters3() {
        return curves(3, 4, 7, 8);
    }

    public List<FilterEffect> getLocalFilters4() {
        return curves(5, 6, 1, 2);
    }

    public List<FilterEffect> getLocalFilters5() {
        return curves(7, 5, 3, 1);
    }

    public List<FilterEffect> getLocalFilters6() {
        return curves(8, 6, 4, 2);
    }

    public List<FilterEffect> getLocalFilters7() {
        return curves(1, 4, 5, 8);
    }

    public List<FilterEffect> getLocalFilters8() {
        return curves(2, 3, 6, 7);
    }

    public List<FilterEffect> getLocalFilters9() {
        return curves(4, 5, 7, 1);
    }

    public List<FilterEffect> getLocalFilters10() {
        return curves(6, 8, 2, 3);
    }

    public List<FilterEffect> getLocalFilters11() {
        return curves(3, 5, 7, 2, 8);
    }

    public List<FilterEffect> getLocalFilters12() {
        return curves(1, 2, 4, 6, 8);
    }
}
