/*
 * Picks one actor from a weighted list: load reads weight and actor pairs and sums the weights,
 * and pickOption draws an index by cumulative weight and returns what obtain gives for that
 * option.
 */
package app.game;

import mojo.BinaryReader;
import mojo.codec.RandomUtil;

/**
 * Randomly chooses one actor from a weighted list.
 */
public final class RandomChoice extends Actor {

    private int[] weights;
    private int totalWeight;
    private Actor[] options;

    private static int pickIndex(int[] weights, int length, int totalWeight) {
        if (totalWeight <= 0) {
            // Returns -1 when the weights sum to zero or less; pickOption then returns null.
            return -1;
        }

        // Example: weights 2, 3 and 5 give a total of 10. A draw of 4 passes the first cumulative
        // sum, 2, and stops at 5, so index 1 is picked. The last index takes whatever remains
        // without being added up.
        int random = RandomUtil.nextRandom() % totalWeight;
        int weight = 0;
        for (int i = 0; i < length - 1; i++) {
            weight += weights[i];
            if (random < weight) {
                return i;
            }
        }
        return length - 1;
    }

    @Override
    public final void load(BinaryReader stream) {
        int totalItems = stream.readShort();

        weights = new int[totalItems];
        options = new Actor[totalItems];
        int weight = 0;
        for (int i = 0; i < totalItems; i++) {
            weights[i] = stream.readShort();
            options[i] = (Actor)stream.readItem();
            weight += weights[i];
        }

        this.totalWeight = weight;
    }

    @Override
    public void citrus() {}

    public final Actor pickOption() {
        int[] weights = this.weights;
        int index = pickIndex(weights, weights.length, this.totalWeight);

        if (index == -1) {
            return null;
        }

        Actor actor = this.options[index].obtain();
        return actor;
    }
}
