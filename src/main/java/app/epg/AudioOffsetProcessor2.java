/*
 * Media3 audio processor that shifts audio against video by the activity's audioOffsetMs.
 * configure, and applyOffset during playback, turn the offset into a frame count. A positive
 * offset is served by a zero-filled ring buffer whose bytes are emitted before new input takes
 * their place. A negative offset discards that many leading input bytes. queueInput leaves each
 * result in outputBuffer, which getOutput hands over once and then replaces with EMPTY_BUFFER.
 * Most state changes happen under lock, which the audio callbacks share with applyOffset.
 */
package app.epg;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.audio.AudioProcessor;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class AudioOffsetProcessor2 implements AudioProcessor {
    public final VideoPlayerActivity_TV activity;
    /**
     * Volatile so isActive can read changes made under lock by configure, applyOffset or reset
     * without taking the lock.
     */
    public volatile boolean active;
    public int channelCount;
    public int bytesPerSample = 2; // Par défaut 16-bit, mis à jour dans configure()
    /**
     * Offset in frames: positive delays audio, negative advances it, and zero passes input
     * through.
     */
    public long delaySamples;
    /**
     * Ring buffer used only for a positive offset. Its length is delayBufferSize bytes.
     */
    public byte[] delayBuffer;
    public int delayBufferSize;
    /**
     * Position of the next byte to emit, which is also where the matching input bytes are written.
     * It wraps modulo the ring length.
     */
    public int delayReadIndex;
    /**
     * Set to the full ring length while the ring holds delayed audio. It is 0 once the ring is
     * drained at end of stream or when no ring is used.
     */
    public int delayFilled;
    public ByteBuffer outputBuffer = EMPTY_BUFFER;
    public boolean inputEnded;
    public int frameSize = 0; // channels * bytesPerSample
    /**
     * Bytes still to be dropped from the head of the input in advance mode. It counts down to zero
     * across calls.
     */
    public long skipBytes;
    public int inputSampleRate;
    public final Object lock = new Object();

    public AudioOffsetProcessor2(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public AudioProcessor.AudioFormat configure(AudioProcessor.AudioFormat inputFormat) {
        synchronized (lock) {
            this.inputSampleRate = inputFormat.sampleRate;
            this.channelCount = inputFormat.channelCount;

            // Déterminer la taille d'un échantillon selon l'encodage d'entrée
            switch (inputFormat.encoding) {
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
                    this.bytesPerSample = 4;
                    break;
                case C.ENCODING_PCM_FLOAT:
                    this.bytesPerSample = 4;
                    break;
                default:
                    this.bytesPerSample = 0;
                    break;
            }
            if (this.bytesPerSample <= 0) {
                Log.w("VideoPlayerActivity_TV", "AudioOffsetProcessor: unsupported encoding " + inputFormat.encoding + ", falling back to 16-bit PCM assumptions");
                this.bytesPerSample = 2;
            }
            this.frameSize = this.channelCount * this.bytesPerSample;
            // Example: 48000 Hz and +100 ms give 48.0 * 100 = 4800 frames. The cast truncates
            // toward zero, so a fraction of a frame is dropped. With 2 channels of 16-bit audio,
            // frameSize 4 makes 19200 bytes below.
            this.delaySamples = (long) (this.inputSampleRate / 1000.0 * activity.audioOffsetMs);
            // Calculer la taille en octets (non en samples) — frameSize inclut déjà channelCount * bytesPerSample
            long calculated = Math.abs(this.delaySamples) * this.frameSize;
            // The clamp keeps the int cast from wrapping negative for very large offsets.
            this.delayBufferSize = (int) (calculated > Integer.MAX_VALUE ? Integer.MAX_VALUE : calculated);
            this.delayBuffer = null;
            this.delayReadIndex = 0;
            this.delayFilled = 0;
            this.skipBytes = 0;
            // A size of 0 comes from an offset that truncates to zero frames, and leaves the
            // processor inactive.
            if (this.delayBufferSize > 0) {
                if (this.delaySamples > 0) {
                    // Retard: allouer un buffer circulaire et le pré-remplir de silence
                    // pour que le premier échantillon écrit soit rejoué après `delayBufferSize` octets silencieux.
                    this.delayBuffer = new byte[this.delayBufferSize];
                    this.delayReadIndex = 0; // commencer à lire au début
                    this.delayFilled = this.delayBuffer.length; // considérer plein, rempli de zéros
                    Arrays.fill(this.delayBuffer, (byte) 0);
                    active = true;
                    inputEnded = false;
                } else {
                    // Avance: marquer skipBytes (on jettera des octets au lieu d'écrire du silence)
                    this.skipBytes = (long) (-this.delaySamples) * this.frameSize;
                    active = skipBytes > 0;
                    inputEnded = false;
                }
            } else {
                active = false;
                inputEnded = false;
            }

        }

        Log.i("VideoPlayerActivity_TV", "AudioOffsetProcessor configur\u00c3\u00a9: offset=" + activity.audioOffsetMs + "ms, delaySamples=" + delaySamples + ", bufferBytes=" + delayBufferSize);
        // The format is returned unchanged; only the timing of the bytes changes.
        return inputFormat;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void queueInput(java.nio.ByteBuffer inputBuffer) {
        int remaining = inputBuffer.remaining();
        // An empty input leaves any earlier output in place.
        if (remaining == 0) return;

        synchronized (lock) {
            // Input is copied straight through when there is no offset or no bytes to shift.
            if (delaySamples == 0 || delayBufferSize == 0) {
                outputBuffer = obtainBuffer(remaining);
                outputBuffer.put(inputBuffer);
                outputBuffer.flip();
                return;
            }

            if (delaySamples > 0 && delayBuffer != null && delayBuffer.length > 0) {
                // Ensure delayFilled equals buffer length in case it was initialized
                if (delayFilled != delayBuffer.length) delayFilled = delayBuffer.length;
                outputBuffer = obtainBuffer(remaining);
                int toProcess = remaining;
                while (toProcess > 0) {
                    // A chunk is never longer than the ring, so one pass reads and refills at most
                    // one full lap, and the output is as long as the input. Example: ring 19200,
                    // read index 19000, input 500. firstPart is 200 bytes from the end and
                    // secondPart 300 bytes from the start. Those same ranges are then overwritten
                    // with the new input, and the index becomes (19000 + 500) % 19200 = 300.
                    int chunkSize = Math.min(toProcess, delayBuffer.length);
                    // On écrit d'abord le contenu existant du buffer circulaire vers la sortie (ce qui constitue le retard)
                    int firstPart = Math.min(chunkSize, delayBuffer.length - delayReadIndex);
                    outputBuffer.put(delayBuffer, delayReadIndex, firstPart);
                    int secondPart = chunkSize - firstPart;
                    if (secondPart > 0) outputBuffer.put(delayBuffer, 0, secondPart);
                    // Ensuite on remplace les octets lus par le nouveau chunk depuis l'entrée
                    inputBuffer.get(delayBuffer, delayReadIndex, firstPart);
                    if (secondPart > 0) inputBuffer.get(delayBuffer, 0, secondPart);
                    delayReadIndex = (delayReadIndex + chunkSize) % delayBuffer.length;
                    toProcess -= chunkSize;
                }
                outputBuffer.flip();
            } else if (delaySamples < 0) {
                // Avance: sauter des octets au lieu d'envoyer du silence
                if (skipBytes > 0) {
                    // If the input is smaller than the remaining skip, all of it is dropped and
                    // the rest of the skip carries over to the next buffer.
                    int usedToSkip = (int) Math.min(skipBytes, remaining);
                    inputBuffer.position(inputBuffer.position() + usedToSkip);
                    skipBytes = Math.max(0, skipBytes - usedToSkip);
                }
                int bytesToProcess = inputBuffer.remaining();
                if (bytesToProcess <= 0) {
                    // When every byte was skipped, an empty flipped buffer is set so that
                    // getOutput hands over zero bytes.
                    outputBuffer = obtainBuffer(0);
                    outputBuffer.flip();
                } else {
                    outputBuffer = obtainBuffer(bytesToProcess);
                    outputBuffer.put(inputBuffer);
                    outputBuffer.flip();
                }
            } else {
                // This is the remaining case: a positive offset whose ring buffer is missing. The
                // input is copied through unchanged.
                outputBuffer = obtainBuffer(remaining);
                outputBuffer.put(inputBuffer);
                outputBuffer.flip();
            }
        }

    }

    @Override
    public void queueEndOfStream() {
        synchronized (lock) {
            // Le contenu restant du buffer circulaire (l'audio retardé) est émis en fin de flux.
            if (delaySamples > 0 && delayBuffer != null && delayBuffer.length > 0) {
                // The ring is copied from the read index to its end, then from its start, so the
                // held audio comes out oldest first. Without this step, the last offset's worth of
                // audio would never be emitted.
                outputBuffer = obtainBuffer(delayBuffer.length);
                outputBuffer.put(delayBuffer, delayReadIndex, delayBuffer.length - delayReadIndex);
                outputBuffer.put(delayBuffer, 0, delayReadIndex);
                outputBuffer.flip();
                delayFilled = 0;
            }
        }
        // Set outside the lock. isEnded still waits until getOutput has taken this final output.
        inputEnded = true;
    }

    @Override
    public java.nio.ByteBuffer getOutput() {
        java.nio.ByteBuffer result = outputBuffer;
        outputBuffer = EMPTY_BUFFER;
        return result;
    }

    @Override
    public boolean isEnded() {
        return inputEnded && outputBuffer == EMPTY_BUFFER;
    }

    @Override
    public void flush() {
        synchronized (lock) {
            outputBuffer = EMPTY_BUFFER;
            // In delay mode, a flush restarts from a full ring of silence, so the same offset
            // applies again after the flush.
            if (delaySamples > 0 && delayBuffer != null) {
                Arrays.fill(delayBuffer, (byte) 0);
                delayReadIndex = 0;
                delayFilled = delayBuffer.length;
                skipBytes = 0;
            } else if (delaySamples < 0) {
                delayFilled = 0;
                delayReadIndex = 0;
                // In advance mode, the skip is re-armed, so the first delaySamples frames after a
                // flush are dropped again.
                skipBytes = Math.max(0, (long) (-delaySamples) * Math.max(frameSize, 0));
            } else {
                delayFilled = 0;
                delayReadIndex = 0;
                skipBytes = 0;
            }
            inputEnded = false;
        }
    }

    /**
     * Drops the ring and zeroes sizes and counters but keeps delaySamples. With delayBufferSize at
     * 0, queueInput passes input through until configure or applyOffset rebuilds the state.
     */
    @Override
    public void reset() {
        synchronized (lock) {
            outputBuffer = EMPTY_BUFFER;
            delayBuffer = null;
            delayBufferSize = 0;
            delayReadIndex = 0;
            delayFilled = 0;
            skipBytes = 0;
            active = false;
            inputEnded = false;
        }
    }

    /**
     * Stores the normalized offset on the activity. If a format has been configured (sample rate
     * and channel count above 0), it rebuilds the delay or skip state at once. Otherwise only the
     * stored offset changes, and configure picks it up later.
     */
    public void applyOffset(long offsetMs) {
        activity.audioOffsetMs = VideoPlayerActivity_TV.normalizeAudioOffset(offsetMs);
        synchronized (lock) {
            if (inputSampleRate > 0 && channelCount > 0) {
                delaySamples = (long) (inputSampleRate / 1000.0 * activity.audioOffsetMs);
                // S'assurer que frameSize est cohérent
                if (frameSize <= 0) {
                    frameSize = channelCount * bytesPerSample;
                }
                long calcLong = Math.abs(delaySamples) * (long) frameSize;
                delayBufferSize = (int) (calcLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : calcLong);
                // Réinitialiser le buffer de retard afin d'appliquer l'offset immédiatement.
                delayReadIndex = 0;
                delayFilled = 0;
                skipBytes = 0;
                if (delaySamples > 0 && delayBufferSize > 0) {
                    // An existing ring of the right size is reused and only cleared.
                    if (delayBuffer == null || delayBuffer.length != delayBufferSize)
                        delayBuffer = new byte[delayBufferSize];
                    // Remplir de silence (zéros) — la sortie sera ce silence puis l'audio d'entrée
                    java.util.Arrays.fill(delayBuffer, (byte) 0);
                    delayReadIndex = 0;
                    delayFilled = delayBuffer.length;
                    skipBytes = 0;
                    active = true;
                } else if (delaySamples < 0 && delayBufferSize > 0) {
                    delayBuffer = null;
                    delayReadIndex = 0;
                    delayFilled = 0;
                    skipBytes = (long) (-delaySamples) * frameSize;
                    active = skipBytes > 0;
                } else {
                    delayBuffer = null;
                    delayReadIndex = 0;
                    delayFilled = 0;
                    skipBytes = 0;
                    delayBufferSize = 0;
                    active = false;
                }
                // Discards pending output that was computed with the old offset.
                outputBuffer = EMPTY_BUFFER;
                inputEnded = false;
            }
        }
        // Pendant la lecture, seek juste avant la position courante
        androidx.media3.common.Player player = activity.player;
        // A seek flushes the player's audio pipeline, so playback resumes with the rebuilt state.
        // Stepping back 1 ms keeps the position almost unchanged, and it never goes below 0.
        if (player != null && player.isPlaying()) {
            long currentPos = player.getCurrentPosition();
            player.seekTo(Math.max(currentPos - 1, 0));
        }
    }

    /**
     * Reuses outputBuffer, cleared, when its capacity is large enough, so steady input sizes avoid
     * new allocations. Otherwise it allocates a direct buffer in native byte order.
     */
    public java.nio.ByteBuffer obtainBuffer(int size) {
        if (outputBuffer.capacity() >= size) {
            outputBuffer.clear();
            return outputBuffer;
        }
        return java.nio.ByteBuffer.allocateDirect(size).order(java.nio.ByteOrder.nativeOrder());
    }
}
