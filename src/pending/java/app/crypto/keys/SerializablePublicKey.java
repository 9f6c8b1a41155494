/*
 * Public key whose Java serialization stores only the bytes from getEncoded and rebuilds the
 * transient parameters from them on read. equals and hashCode derive from the same parameter
 * value, keeping them consistent.
 */
package app.crypto.keys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

import mf.c_2;

import tg.d_2;
import tg.g_2;

public final class SerializablePublicKey implements PublicKey, Key {
 
    private static final long serialVersionUID = 1;
    public transient c_2 publicKeyParams;

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // defaultReadObject must run first to match writeObject, which writes default data before
        // the byte array.
        objectInputStream.defaultReadObject();
        pe.b_2 pkeyInfo = pe.b_2.m((byte[])objectInputStream.readObject());
        this.publicKeyParams = (c_2)zf.b_2.a(pkeyInfo);
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(this.getEncoded());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SerializablePublicKey) {
            SerializablePublicKey serializablePublicKey = (SerializablePublicKey)obj;
            // Only other SerializablePublicKey instances can be equal; the comparison is on array
            // contents, not identity.
            return Arrays.equals(d_2.c(this.publicKeyParams.c), d_2.c(serializablePublicKey.publicKeyParams.c));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return g_2.c(((mf.a_2)this.publicKeyParams.b).a);
    }

    /**
     * Returns null rather than throwing when encoding raises IOException.
     */
    @Override
    public final byte[] getEncoded() {
        try {
            return q4.a_2.i(this.publicKeyParams).getEncoded();
        }
        catch (IOException iOException) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final int hashCode() {
        return d_2.j(d_2.c(this.publicKeyParams.c));
    }
}
