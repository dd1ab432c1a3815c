/*
 * SparseArray is not Serializable, so its stored entries are not written by default serialization.
 * writeObject and readObject save them as an array of two-element key/value arrays. On reading,
 * Java calls SparseArray's no-arg constructor first, and readObject then refills the empty array.
 */
package soldelia.forum.dto;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SparseArray that can be written and read with Java serialization,
 * storing its entries as an array of key/value pairs.
 */
@SuppressWarnings("unused")
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
    /**
     * Must stay the same for streams written earlier to be read back.
     */
    private static final long serialVersionUID = 824056059663678000L;

    public SerializableSparseArray() {
        super();
    }

    public SerializableSparseArray(int size) {
        super(size);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        Object[] objects = (Object[]) stream.readObject();
        // Going from the last pair to the first means keys arrive in descending order.
        // SparseArray.append is fast only for keys greater than every existing key, so each append
        // after the first takes its slower insert path, though the result is the same.
        for (int i = objects.length - 1; i >= 0; --i) {
            Object[] pair = (Object[]) objects[i];
            this.append( (Integer) pair[0], (E) pair[1] );
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        int size = this.size();
        Object[] objects = new Object[size];
        // Pairs are stored as {Integer key, value} in index order, so the values must themselves
        // be serializable.
        for (int i = size - 1; i >= 0; --i)
            objects[i] = new Object[] {this.keyAt(i), this.valueAt(i)};
        stream.writeObject(objects);
    }
}
