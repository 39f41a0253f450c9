package cn.telvobex.feoa.collaboration.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.telvobex.android.library.utility.FELog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音器。<br>
 * Records from the microphone. Uncompressed, it reads 16-bit mono PCM through
 * {@link AudioRecord} and writes a WAV file: a 44-byte RIFF header, whose sizes are filled in on
 * stop, followed by the samples. Compressed, it hands the work to {@link MediaRecorder} (AMR in a
 * 3GP file).
 * <p>
 * Use: setOutputFile, prepare, start, stop, and release when done. After release, prepare sets
 * the recorder up again, so one instance can record several files in turn.
 */
public class ExtAudioRecorder {

    public enum State {
        /** Made, or released: prepare is needed. */
        INITIALIZING,
        /** Prepared: start may be called. */
        READY,
        RECORDING,
        /** Stopped: the file is complete. */
        STOPPED,
        ERROR
    }

    /**
     * Tried in this order; 44100 Hz is the only rate every device supports.
     */
    private static final int[] SAMPLE_RATES = {8000, 11025, 16000, 22050, 44100};
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;
    public static final int HEADER_SIZE = 44;

    private final boolean uncompressed;
    private State state = State.INITIALIZING;
    private String outputFile;

    private AudioRecord audioRecord;
    private int sampleRate;
    private int bufferSize;
    private RandomAccessFile randomAccessWriter;
    private int payloadSize;
    private volatile boolean reading;
    private Thread readThread;

    private MediaRecorder mediaRecorder;

    /**
     * @param uncompressed true for a WAV file from AudioRecord, false for AMR from MediaRecorder
     */
    public static ExtAudioRecorder getInstance(boolean uncompressed) {
        return new ExtAudioRecorder(uncompressed);
    }

    private ExtAudioRecorder(boolean uncompressed) {
        this.uncompressed = uncompressed;
    }

    public State getState() {
        return state;
    }

    /**
     * The file the next recording is written to; only before prepare.
     */
    public void setOutputFile(String path) {
        if (state == State.INITIALIZING || state == State.STOPPED) {
            this.outputFile = path;
            if (state == State.STOPPED) {
                state = State.INITIALIZING;
            }
        } else {
            FELog.infoTag("ExtAudioRecorder", "setOutputFile called in state " + state);
        }
    }

    /**
     * Opens the recording source and the output file, which gets a WAV header with zero sizes.
     * Goes to READY, or to ERROR when the microphone or the file cannot be opened.
     */
    public void prepare() {
        if (state != State.INITIALIZING && state != State.STOPPED || outputFile == null) {
            FELog.infoTag("ExtAudioRecorder", "prepare called in state " + state);
            state = State.ERROR;
            return;
        }
        try {
            if (uncompressed) {
                if (audioRecord == null && !openAudioRecord()) {
                    state = State.ERROR;
                    return;
                }
                randomAccessWriter = new RandomAccessFile(outputFile, "rw");
                randomAccessWriter.setLength(0);
                payloadSize = 0;
                writeHeader(randomAccessWriter, sampleRate, 0);
            } else {
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(outputFile);
                mediaRecorder.prepare();
            }
            state = State.READY;
        } catch (Exception e) {
            e.printStackTrace();
            closeWriter();
            state = State.ERROR;
        }
    }

    /**
     * Opens the microphone at the first sample rate it accepts.
     */
    private boolean openAudioRecord() {
        for (int rate : SAMPLE_RATES) {
            int minSize = AudioRecord.getMinBufferSize(rate, CHANNEL_CONFIG, AUDIO_FORMAT);
            if (minSize <= 0) {
                continue;
            }
            // At least a tenth of a second of samples per read.
            int size = Math.max(minSize, rate * CHANNELS * BITS_PER_SAMPLE / 8 / 10);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, CHANNEL_CONFIG, AUDIO_FORMAT, size);
            } catch (Exception e) {
                continue;
            }
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord = record;
                sampleRate = rate;
                bufferSize = size;
                return true;
            }
            record.release();
        }
        return false;
    }

    /**
     * Starts recording; only when READY.
     */
    public void start() {
        if (state != State.READY) {
            FELog.infoTag("ExtAudioRecorder", "start called in state " + state);
            state = State.ERROR;
            return;
        }
        try {
            if (uncompressed) {
                audioRecord.startRecording();
                reading = true;
                readThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readSamples();
                    }
                }, "ExtAudioRecorder");
                readThread.start();
            } else {
                mediaRecorder.start();
            }
            state = State.RECORDING;
        } catch (Exception e) {
            e.printStackTrace();
            state = State.ERROR;
        }
    }

    /**
     * Copies samples from the microphone to the file until stop.
     */
    private void readSamples() {
        byte[] buffer = new byte[bufferSize];
        while (reading) {
            int count = audioRecord.read(buffer, 0, buffer.length);
            if (count > 0) {
                try {
                    randomAccessWriter.write(buffer, 0, count);
                    payloadSize += count;
                } catch (IOException e) {
                    e.printStackTrace();
                    reading = false;
                }
            } else if (count < 0) {
                // An error code from AudioRecord ends the recording.
                reading = false;
            }
        }
    }

    /**
     * Stops recording and completes the file: the WAV header gets the data and file sizes.
     */
    public void stop() {
        if (state != State.RECORDING) {
            FELog.infoTag("ExtAudioRecorder", "stop called in state " + state);
            state = State.ERROR;
            return;
        }
        try {
            if (uncompressed) {
                reading = false;
                audioRecord.stop();
                if (readThread != null) {
                    readThread.join();
                    readThread = null;
                }
                writeHeader(randomAccessWriter, sampleRate, payloadSize);
                closeWriter();
            } else {
                mediaRecorder.stop();
                mediaRecorder.reset();
            }
            state = State.STOPPED;
        } catch (Exception e) {
            e.printStackTrace();
            closeWriter();
            state = State.ERROR;
        }
    }

    /**
     * Frees the microphone. A recording still running is stopped first and its file completed.
     */
    public void release() {
        if (state == State.RECORDING) {
            stop();
        }
        closeWriter();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        state = State.INITIALIZING;
    }

    private void closeWriter() {
        if (randomAccessWriter != null) {
            try {
                randomAccessWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessWriter = null;
        }
    }

    /**
     * Writes the 44-byte header of a PCM WAV file at the start of the file, for dataSize bytes of
     * samples, and leaves the file pointer after the samples.
     */
    private static void writeHeader(RandomAccessFile file, int sampleRate, int dataSize) throws IOException {
        int byteRate = sampleRate * CHANNELS * BITS_PER_SAMPLE / 8;
        short blockAlign = (short) (CHANNELS * BITS_PER_SAMPLE / 8);
        file.seek(0);
        file.writeBytes("RIFF");
        file.writeInt(Integer.reverseBytes(36 + dataSize)); // RIFF chunk size
        file.writeBytes("WAVE");
        file.writeBytes("fmt ");
        file.writeInt(Integer.reverseBytes(16)); // fmt chunk size for PCM
        file.writeShort(Short.reverseBytes((short) 1)); // audio format 1 = PCM
        file.writeShort(Short.reverseBytes(CHANNELS));
        file.writeInt(Integer.reverseBytes(sampleRate));
        file.writeInt(Integer.reverseBytes(byteRate));
        file.writeShort(Short.reverseBytes(blockAlign));
        file.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
        file.seek(HEADER_SIZE + dataSize);
    }
}
