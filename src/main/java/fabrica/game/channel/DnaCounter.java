/*
 * Counts visited entities whose dnaId matches this counter's id and turns that count, compared
 * with a target normal, into a weighting factor. normalize must follow a full visiting pass: it
 * computes the factor, saves the count in lastCount and resets count to zero.
 */
package fabrica.game.channel;

import fabrica.game.data.EntityData;
import fabrica.utils.Visitor;

public class DnaCounter implements Visitor<EntityData> {
    public int count = 0;
    public int lastCount = 0;
    public float normalizingFactor = 1.0f;

    public final short dnaId;
    public int normal;

    public DnaCounter(short dnaId, int normal) {
        this.dnaId = dnaId;
        this.normal = normal;
    }

    /**
     * Example with normal 10: count 20 gives (20/10)² × 10 = 40, count 5 gives 0.5 × 0.1 = 0.05,
     * and count 0 gives 1.
     */
    public void normalize() {
        if (normal == 0) {
            normalizingFactor = 10000.0f;
        } else {
            if (count > 0) {
                if (count > normal) {
                    normalizingFactor = count / (float) normal;
                    normalizingFactor *= normalizingFactor;
                    normalizingFactor *= 10.0f;
                } else {
                    normalizingFactor = count / (float) normal * 0.1f;
                }
            } else {
                normalizingFactor = 1.0f;
            }
        }
        lastCount = count;
        count = 0;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void visit(EntityData item) throws Exception {
        if (item.dnaId == dnaId) {
            ++count;
        }
    }
}
