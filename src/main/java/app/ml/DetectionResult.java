/*
 * Stores one detection and turns whichever of its four fields are non-null into a single summary
 * line, in key, label, score, box order.
 */
package app.ml;

import android.graphics.RectF;

import app.check.StringBuilderFactory;

/**
 * A single detected object: key, label, score and bounding box.
 */
public final class DetectionResult {
    public final String key; // You can maintain your own key for each detection-result.
    public final String label;
    public final Float score;
    public RectF boundingBox;

    public DetectionResult (final String key, final String label, final Float score, final RectF boundingBox) {
        this.key = key; this.label = label; this.score = score; this.boundingBox = boundingBox;
    }

    public final RectF getBoundingBox() {return new RectF(this.boundingBox);} // returns a copy

    @Override public final String toString() {
        // Every present part ends with a space, so the next one can be appended directly.
        String resultString = "";
        if (key != null) {
            resultString += "[" + key + "] ";
        } if (label != null) {
            resultString = StringBuilderFactory.create(resultString).append(label).append(" ").toString();
        } if (score != null) {
            // Score is treated as a fraction, so 0.873f becomes "(87.3%) ".
            resultString = StringBuilderFactory.create(resultString).append(String.format("(%.1f%%) ", score * 100.0f)).toString();
        } if (boundingBox != null) {
            resultString = StringBuilderFactory.create(resultString).append(boundingBox).append(" ").toString();
        }
        // Trim drops the trailing space, and with every field null the result is empty.
        return resultString.trim();
    }
}
