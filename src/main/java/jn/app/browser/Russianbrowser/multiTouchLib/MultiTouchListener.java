package jn.app.browser.Russianbrowser.multiTouchLib;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and with two fingers also scales and rotates it,
 * through the view's translation, scale and rotation properties.
 * Finger positions are mapped into the parent's coordinates, so the view's own transform does not
 * distort the deltas.
 */
public class MultiTouchListener implements View.OnTouchListener {

    // Pointer ids of the gesture's fingers; -1 when unused.
    private int firstId = -1;
    private int secondId = -1;
    // Last finger positions in the parent's coordinates.
    private final float[] first = new float[2];
    private final float[] second = new float[2];

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(view, event, -1);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The fingers that stay down become the new gesture.
                startGesture(view, event, event.getActionIndex());
                break;

            case MotionEvent.ACTION_MOVE:
                move(view, event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                break;
        }
        return true;
    }

    private void startGesture(View view, MotionEvent event, int skipIndex) {
        firstId = -1;
        secondId = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            if (firstId == -1) {
                firstId = event.getPointerId(i);
                toParent(view, event, i, first);
            } else if (secondId == -1) {
                secondId = event.getPointerId(i);
                toParent(view, event, i, second);
            }
        }
    }

    private void move(View view, MotionEvent event) {
        int firstIndex = firstId == -1 ? -1 : event.findPointerIndex(firstId);
        if (firstIndex == -1) {
            return;
        }
        float[] newFirst = new float[2];
        toParent(view, event, firstIndex, newFirst);

        int secondIndex = secondId == -1 ? -1 : event.findPointerIndex(secondId);
        if (secondIndex == -1) {
            view.setTranslationX(view.getTranslationX() + newFirst[0] - first[0]);
            view.setTranslationY(view.getTranslationY() + newFirst[1] - first[1]);
        } else {
            float[] newSecond = new float[2];
            toParent(view, event, secondIndex, newSecond);

            // The midpoint of the two fingers moves the view.
            view.setTranslationX(view.getTranslationX()
                    + (newFirst[0] + newSecond[0] - first[0] - second[0]) / 2f);
            view.setTranslationY(view.getTranslationY()
                    + (newFirst[1] + newSecond[1] - first[1] - second[1]) / 2f);

            // The change of the fingers' distance scales it, the change of their angle turns it.
            float oldSpan = distance(first, second);
            float newSpan = distance(newFirst, newSecond);
            if (oldSpan > 0f && newSpan > 0f) {
                float scale = newSpan / oldSpan;
                view.setScaleX(view.getScaleX() * scale);
                view.setScaleY(view.getScaleY() * scale);
            }
            view.setRotation(view.getRotation() + angle(newFirst, newSecond) - angle(first, second));

            second[0] = newSecond[0];
            second[1] = newSecond[1];
        }
        first[0] = newFirst[0];
        first[1] = newFirst[1];
    }

    /**
     * The pointer's position in the view's own coordinates, mapped through the view's current
     * transform (its left/top offset is left out; only differences and angles are used).
     */
    private static void toParent(View view, MotionEvent event, int index, float[] out) {
        out[0] = event.getX(index);
        out[1] = event.getY(index);
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(out);
    }

    private static float distance(float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
