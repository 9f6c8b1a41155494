package app.epg;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.audio.AudioProcessor;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PCM processor that shifts audio by activity.startTimeMs: a positive offset plays delayed through
 * a circular buffer that starts filled with silence, and a negative offset drops leading bytes.
 */
public final class AudioOffsetProcessor implements AudioProcessor
{ 
    public int sampleRate; 
    public int channelCount; 
    public int bytesPerSample; 
    public int frameSize; 
    
    public volatile boolean active;

    
    public boolean ended;

    
    public ByteBuffer outputBuffer;

    
    public long delaySamples;

    
    public int bufferBytes;

    
    public byte[] delayBuffer;

    
    public int bufferIndex;

    
    public int bufferLimit; 

    public final Object lock;

    
    public long skipBytes;

    public final VideoPlayerActivity activity;

    public AudioOffsetProcessor(VideoPlayerActivity activity) {
        this.activity = activity;
        bytesPerSample = 2; // 16-bit PCM par défaut
        frameSize = 0;
        outputBuffer = AudioProcessor.EMPTY_BUFFER;
        bufferBytes = 0;
        delayBuffer = null;
        bufferIndex = 0;
        bufferLimit = 0;
        skipBytes = 0;
        this.lock = new Object();
    }

    public void setOffset(long delayMs) {
        activity.startTimeMs = VideoPlayerActivity.roundDelayMs(delayMs);
        synchronized (lock) {
            if (sampleRate > 0 && channelCount > 0) {
                // Example: 48000 Hz with a 250 ms offset gives 12000 sample frames; with stereo
                // 16-bit audio (4-byte frames) that is 48000 buffer bytes.
                delaySamples = (long)(sampleRate / 1000.0 * activity.startTimeMs);

                // Recalcule les structures internes comme dans configure()
                if (frameSize <= 0)
                    frameSize = channelCount * bytesPerSample;
                long frames = Math.abs(delaySamples);
                long bytes64 = frames * (long)frameSize;
                // Capped at Integer.MAX_VALUE because a Java array cannot be larger.
                bufferBytes = (int)Math.min(bytes64, (long)Integer.MAX_VALUE);

                // Réinitialise les pointeurs
                bufferIndex = 0;
                bufferLimit = 0;
                skipBytes = 0;

                if (delaySamples > 0 && bufferBytes > 0) {
                    // réutilise le tampon de silence s'il a déjà la bonne taille
                    if (delayBuffer == null || delayBuffer.length != bufferBytes) {
                        delayBuffer = new byte[bufferBytes];
                    }
                    // vide proprement
                    java.util.Arrays.fill(delayBuffer, (byte)0);
                    bufferIndex = 0; // commencer à partir de 0 logiquement
                    bufferLimit = delayBuffer.length;
                    skipBytes = 0;
                    active = true;
                } else if (delaySamples < 0 && bufferBytes > 0) {
                    // on précise un nombre d'octets à sauter au prochain queueInput
                    delayBuffer = null;
                    bufferIndex = 0;
                    bufferLimit = 0;
                    skipBytes = (long)(-delaySamples) * (long)frameSize;
                    active = skipBytes > 0;
                } else {
                    delayBuffer = null;
                    bufferIndex = 0;
                    bufferLimit = 0;
                    skipBytes = 0;
                    bufferBytes = 0;
                    active = false;
                }

                // (re)initialise le buffer de sortie vide
                outputBuffer = AudioProcessor.EMPTY_BUFFER;
                ended = false;
            }
        }
        // force une resynchronisation du player pour appliquer rapidement
        Player player = activity.player;
        if (player != null && player.isPlaying()) {
            long pos = player.getCurrentPosition();
            // recule légèrement la position pour forcer le renderer à reconfigurer
            player.seekTo(Math.max(pos - 1, 0));
        }
    }

    @Override
    public AudioProcessor.AudioFormat configure(AudioProcessor.AudioFormat inputAudioFormat) {
        synchronized (lock) {
            this.sampleRate = inputAudioFormat.sampleRate;
            this.channelCount = inputAudioFormat.channelCount;

            // déduire bytesPerSample de l'encoding
            switch (inputAudioFormat.encoding) {
                case C.ENCODING_PCM_8BIT:
                    this.bytesPerSample = 1;
                    break;
                case C.ENCODING_PCM_16BIT:
                    this.bytesPerSample = 2;
                    break;
                case C.ENCODING_PCM_24BIT:
                    this.bytesPerSample = 3;
                    break;
                case C.ENCODING_PCM_32BIT:
                case C.ENCODING_PCM_FLOAT:
                    this.bytesPerSample = 4;
                    break;
                default:
                    this.bytesPerSample = 0;
            }

            if (this.bytesPerSample <= 0) {
                // unsupported PCM encodings (e.g. compressed) — fallback to 16-bit assumption
                Log.w("VideoPlayerActivity", "AudioOffsetProcessor: unsupported encoding " + inputAudioFormat.encoding + ", falling back to 16-bit PCM assumptions");
                // Falls back to 2 bytes per sample so that frameSize stays non-zero for encodings
                // not listed above.
                this.bytesPerSample = 2;
            }

            this.frameSize = channelCount * bytesPerSample;

            this.delaySamples = (long)(sampleRate / 1000.0 * activity.startTimeMs);

            long frames = Math.abs(this.delaySamples);
            long bytes64 = frames * (long)this.frameSize;
            // clamp to Integer.MAX_VALUE
            this.bufferBytes = (int)Math.min(bytes64, (long)Integer.MAX_VALUE);

            this.delayBuffer = null;
            this.bufferIndex = 0;
            this.bufferLimit = 0;
            this.skipBytes = 0;

            if (delaySamples > 0 && bufferBytes > 0) {
                // crée tampon de silence
                this.delayBuffer = new byte[bufferBytes];
                this.bufferIndex = 0;
                this.bufferLimit = this.delayBuffer.length;
                java.util.Arrays.fill(this.delayBuffer, (byte)0);
                this.active = true;
            } else if (delaySamples < 0 && bufferBytes > 0) {
                // prépare un saut de frames
                this.skipBytes = (long)(-delaySamples) * (long)this.frameSize;
                this.active = skipBytes > 0; // active si il y a quelque chose à sauter
            } else {
                this.active = false;
            }

            this.ended = false;
        }
        Log.i("VideoPlayerActivity", "AudioOffsetProcessor configuré: offset=" + this.activity.startTimeMs + "ms, delaySamples=" + this.delaySamples + ", bufferBytes=" + bufferBytes);
        // The output format equals the input format, since the processor only shifts or drops
        // bytes.
        return inputAudioFormat;
    }

    @Override public boolean isActive() { return active; }

    @Override
    public void queueInput(ByteBuffer inputBuffer)
    {
        if (inputBuffer == null)
            return;
        int inRemaining = inputBuffer.remaining();
        if (inRemaining == 0)
            return;

        synchronized (lock)
        {
            // passthrough si plus de délai effectif
            if (delaySamples == 0 || bufferBytes == 0) {
                outputBuffer = allocateBuffer(inRemaining);
                outputBuffer.put(inputBuffer);
                outputBuffer.flip();
                return;
            }

            if (delaySamples > 0 && delayBuffer != null && delayBuffer.length > 0)
            {
                // tampon circulaire de silence
                if (bufferLimit != delayBuffer.length) bufferLimit = delayBuffer.length;

                outputBuffer = allocateBuffer(inRemaining);

                int remaining = inRemaining;
                while (remaining > 0)
                {
                    int chunk = Math.min(remaining, delayBuffer.length);
                    // si bufferIndex proche de la fin, on copie par morceaux
                    int toCopy = Math.min(chunk, delayBuffer.length - bufferIndex);

                    // écrit d'abord le délai (le contenu actuel du delayBuffer) vers outputBuffer
                    outputBuffer.put(delayBuffer, bufferIndex, toCopy);
                    // si on a écrit moins que 'chunk' (wrap), écrire le reste depuis début du buffer
                    int written = toCopy;
                    if (written < chunk)
                    {
                        int rem2 = chunk - written;
                        outputBuffer.put(delayBuffer, 0, rem2);
                        written += rem2;
                    }

                    // maintenant, copie la partie audio entrante dans le delayBuffer aux mêmes indices
                    int dstPos = bufferIndex;
                    int srcNeeded = chunk;
                    int srcWritten = 0;
                    // on copie en deux étapes si nécessaire
                    int firstPart = Math.min(srcNeeded, delayBuffer.length - dstPos);
                    if (firstPart > 0) {
                        inputBuffer.get(delayBuffer, dstPos, firstPart);
                        srcWritten += firstPart;
                    }
                    if (srcWritten < srcNeeded) {
                        int secondPart = srcNeeded - srcWritten;
                        inputBuffer.get(delayBuffer, 0, secondPart);
                        srcWritten += secondPart;
                    }

                    // avance
                    bufferIndex = (bufferIndex + chunk) % delayBuffer.length;
                    remaining -= chunk;
                }

                outputBuffer.flip();
                return;
            }

            // delaySamples < 0 -> on doit sauter / consommer les échantillons entrants
            if (delaySamples < 0 && skipBytes > 0) {
                // consomme d'abord le nombre d'octets à sauter
                int toSkip = (int)Math.min(skipBytes, inRemaining);
                // Skipping stops at the input size; the remainder carries over to later calls
                // through skipBytes.
                inputBuffer.position(inputBuffer.position() + toSkip);
                skipBytes = Math.max(0, skipBytes - toSkip);
                if (inputBuffer.remaining() == 0) {
                    // rien à produire maintenant : produit un buffer vide
                    outputBuffer = allocateBuffer(0);
                    outputBuffer.flip();
                    return;
                }
            }
            // puis produire le reste (le reste de l'input)
            int toCopy = inputBuffer.remaining();
            if (toCopy <= 0) {
                outputBuffer = allocateBuffer(0);
                outputBuffer.flip();
                return;
            }
            outputBuffer = allocateBuffer(toCopy);
            outputBuffer.put(inputBuffer);
            outputBuffer.flip();
        }
    }

    public ByteBuffer allocateBuffer(int size)
    {
        // Reuses the current output buffer when it is large enough; a new direct buffer in native
        // byte order is allocated only when more space is needed.
        if (outputBuffer.capacity() >= size) {
            outputBuffer.clear();
            return outputBuffer;
        }
        // réallouer
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    @Override public void queueEndOfStream() {
        synchronized (lock) {
            if (delaySamples > 0 && delayBuffer != null && delayBuffer.length > 0) {
                // émet l'audio retardé encore contenu dans le tampon circulaire
                outputBuffer = allocateBuffer(delayBuffer.length);
                outputBuffer.put(delayBuffer, bufferIndex, delayBuffer.length - bufferIndex);
                outputBuffer.put(delayBuffer, 0, bufferIndex);
                outputBuffer.flip();
                java.util.Arrays.fill(delayBuffer, (byte)0);
                bufferIndex = 0;
            }
            ended = true;
        }
    }

    @Override public ByteBuffer getOutput()
    {
        ByteBuffer out = outputBuffer;
        // On renvoie la référence et on remet un buffer vide en field pour indiquer "consommé"
        outputBuffer = AudioProcessor.EMPTY_BUFFER;
        return out;
    }

    /**
     * Reports the end only after getOutput has handed over the last buffer, which sets
     * outputBuffer back to EMPTY_BUFFER.
     */
    @Override public boolean isEnded() { return ended && outputBuffer == AudioProcessor.EMPTY_BUFFER; }

    @Override public void flush() {
        synchronized (lock) {
            outputBuffer = AudioProcessor.EMPTY_BUFFER;
            if (delaySamples > 0 && delayBuffer != null) {
                // purge le tampon circulaire -> silence
                java.util.Arrays.fill(delayBuffer, (byte)0);
                bufferIndex = 0;
                bufferLimit = delayBuffer.length;
                skipBytes = 0;
            }
            else if (delaySamples < 0) {
                // Au lieu de remettre à zéro, on arme un skip pour consommer les octets en avance
                bufferIndex = 0;
                bufferLimit = 0;
                // calcule les octets à sauter (évite valeur négative)
                long skipToArm = Math.max(0, (long)(-delaySamples) * Math.max(frameSize, 0));
                skipBytes = skipToArm;
            }
            else {
                bufferIndex = 0;
                bufferLimit = 0;
                skipBytes = 0;
            }
            ended = false;
        }
    }


    @Override
    public void reset()
    {
        synchronized (lock) {
            outputBuffer = AudioProcessor.EMPTY_BUFFER;
            // Clears the buffers but keeps the sample rate and delaySamples; configure recomputes
            // them.
            delayBuffer = null;
            bufferBytes = 0;
            bufferIndex = 0;
            bufferLimit = 0;
            skipBytes = 0;
            active = false;
            ended = false;
        }
    }
}
