// Stand-in for TensorFlow Lite's Interpreter with a trained breed model, neither of which can be had
// here: it gives each class the share of input pixels whose hue is in that class's band.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {

    public Interpreter(ByteBuffer model) {
    }

    /** input: float[1][height][width][3] RGB in 0..1; output: float[1][classes]. */
    public void run(Object input, Object output) {
        float[] scores = ((float[][]) output)[0];
        int pixels = 0;
        for (float[][] row : ((float[][][][]) input)[0]) {
            for (float[] rgb : row) {
                scores[(int) (hue(rgb[0], rgb[1], rgb[2]) / 360 * scores.length) % scores.length]++;
                pixels++;
            }
        }
        for (int i = 0; i < scores.length; i++) {
            scores[i] /= pixels;
        }
    }

    /**
     * Frees nothing in this stub; TensorFlow Lite's Interpreter releases its native resources on
     * close.
     */
    public void close() {
    }

    private static float hue(float r, float g, float b) {
        float max = Math.max(r, Math.max(g, b));
        float range = max - Math.min(r, Math.min(g, b));
        if (range == 0) {
            return 0;
        }
        float hue = max == r ? (g - b) / range : max == g ? (b - r) / range + 2 : (r - g) / range + 4;
        return (hue * 60 + 360) % 360;
    }
}
