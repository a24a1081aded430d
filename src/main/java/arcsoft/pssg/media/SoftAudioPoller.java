package arcsoft.pssg.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads microphone PCM (44.1 kHz, mono, 16 bit) on its own thread and hands each chunk with its
 * time stamp (nanoseconds) to the attached recorder's audio encoder. Chunks the recorder is done
 * with come back through feed() and are reused.
 */
public class SoftAudioPoller implements Runnable {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHUNK_SIZE = 2048;

    private volatile APLSysRecorder m_recorder;
    private volatile boolean m_running;
    private Thread m_thread;
    private final ConcurrentLinkedQueue<byte[]> m_freeBuffers = new ConcurrentLinkedQueue<>();

    /** The recorder the chunks go to; null detaches it. */
    public void attach(APLSysRecorder recorder) {
        m_recorder = recorder;
    }

    public synchronized void start() {
        if (m_running) {
            return;
        }
        m_running = true;
        m_thread = new Thread(this, "SoftAudioPoller");
        m_thread.start();
    }

    public synchronized void stop() {
        m_running = false;
        m_thread = null;
    }

    /** Gives a chunk back for reuse. */
    public void feed(byte[] buffer) {
        if (buffer != null && buffer.length == CHUNK_SIZE) {
            m_freeBuffers.offer(buffer);
        }
    }

    private synchronized boolean isCurrentThread() {
        return m_thread == Thread.currentThread();
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                    Math.max(minSize, CHUNK_SIZE * 4));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                m_running = false;
                return;
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            m_running = false;
            return;
        }
        try {
            while (m_running && isCurrentThread()) {
                byte[] buffer = m_freeBuffers.poll();
                if (buffer == null) {
                    buffer = new byte[CHUNK_SIZE];
                }
                int read = audioRecord.read(buffer, 0, CHUNK_SIZE);
                APLSysRecorder recorder = m_recorder;
                if (read == CHUNK_SIZE && recorder != null) {
                    recorder.offerAudioEncoder(buffer, System.nanoTime());
                } else {
                    feed(buffer);
                    if (read < 0) {
                        break;
                    }
                }
            }
        } finally {
            try {
                audioRecord.stop();
            } catch (Exception ignored) {
                // not recording any more
            }
            audioRecord.release();
        }
    }
}
