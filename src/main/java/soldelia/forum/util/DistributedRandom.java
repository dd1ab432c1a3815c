package soldelia.forum.util;

import java.util.HashMap;

/**
 * Returns a random entity from a weighted distribution.
 * Weights don't need to add up to one ( 100 is a possible value ).
 *
 */
public class DistributedRandom {
    public HashMap<Object, Double> distribution    = new HashMap<>();
    public double distSum = 0.0;

    // ==========
    // Add an entity with an arbitrary associated weight.
    // ----------

    public void addEntity(Object entity, double weight) {
        // When an entity is re-added, its old weight is subtracted first, so distSum stays the sum
        // of the current weights.
        if (distribution.get(entity) != null)
            distSum -= distribution.get(entity);
        distribution.put(entity, weight);
        distSum += weight;
    }

    public void clear() {
        distSum = 0.0;
        if (distribution != null) {
            distribution.clear();
        }
    }

    // ==========
    // Get a random entity with a probability weighted against other entities.
    // ----------
    public Object getResult() {
        // An empty distribution returns null.
        if (distribution.size() == 0) {
            return null;
        }

        Object result;
        double rand = Math.random();
        double ratio = 1.0f / distSum;
        double tempDist = 0;
        for (Object i : distribution.keySet()) {
            tempDist += distribution.get(i);
            // rand / ratio is rand * distSum, which spreads [0, 1) over the total weight, and
            // cumulative weights pick the entity. For example, with A=1 and B=3 (sum 4), rand 0.2
            // scales to 0.8 and picks A; rand 0.5 scales to 2.0 and picks B. HashMap order does
            // not change these odds.
            if (rand / ratio <= tempDist) {
                result = i;
                return result;
            }
        }

        return null;
    }
}
