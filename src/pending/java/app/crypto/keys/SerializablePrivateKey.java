/*
 * Private key whose Java serialization carries only the bytes from getEncoded, rebuilding both
 * transient fields from them when read back. equals and hashCode use the same value derived from
 * the key parameters, so equal keys hash alike.
 */
package app.crypto.keys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

import le.w_2;

import o3.g0_2;

import p3.s_2;

import tg.d_2;
import tg.g_2;

public final class SerializablePrivateKey implements PrivateKey, Key {
    private static final long serialVersionUID = 1;
    /**
     * Transient, so default serialization skips it; readObject restores it.
     */
    public transient mf.b_2 privateKeyParams;
    public transient w_2 keyAttributes;

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Default field data comes first, matching writeObject's order, then the byte array
        // written after it.
        objectInputStream.defaultReadObject();
        oe.b_2 pkeyInfo = oe.b_2.m((byte[])objectInputStream.readObject());
        this.keyAttributes = pkeyInfo.d;
        // Both transient fields come from the one decoded structure.
        this.privateKeyParams = (mf.b_2)g0_2.e(pkeyInfo);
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
        if (obj instanceof SerializablePrivateKey) {
            SerializablePrivateKey serializablePrivateKey = (SerializablePrivateKey)obj;
            // Only other SerializablePrivateKey instances can be equal; the comparison is on array
            // contents, not identity.
            return Arrays.equals(d_2.c(this.privateKeyParams.c), d_2.c(serializablePrivateKey.privateKeyParams.c));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return g_2.c(((mf.a_2)this.privateKeyParams.b).a);
    }

    /**
     * Returns null rather than throwing when encoding raises IOException.
     */
    @Override
    public final byte[] getEncoded() {
        try {
            return s_2.t(this.privateKeyParams, this.keyAttributes).getEncoded();
        }
        catch (IOException iOException) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        return d_2.j(d_2.c(this.privateKeyParams.c));
    }
}
