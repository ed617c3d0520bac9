/*
 * Static helpers that move bytes between streams, files, URLs, byte arrays and activation
 * DataHandlers. Most overloads turn their arguments into streams and funnel into copy(InputStream,
 * OutputStream, boolean), which pumps data through NIO channels and a 64 KiB direct buffer. That
 * core method closes the output stream every time, so callers cannot write more to it afterward.
 * The getAsBytes methods rely on ByteArrayOutputStream still returning its bytes once closed.
 */
package net.telmenex.am3.webstartreplacementmsi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;

import javax.activation.DataHandler;

final class CopyUtil
{
    private static final int BUFFER_DEFAULT = 65536;

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        copy(in, out, true);
    }

    /**
     * The loop reads until end of stream. compact moves any bytes a partial write left behind to
     * the front of the buffer, so they go out with the next chunk. The final flip and loop then
     * drain whatever is still buffered once end of stream is reached.
     */
    public static void copy(InputStream in, OutputStream out, boolean closeInputStream) throws IOException
    {
        ReadableByteChannel inputChannel = Channels.newChannel(in);
        WritableByteChannel outputChannel = Channels.newChannel(out);
        ByteBuffer bbuffer = ByteBuffer.allocateDirect(BUFFER_DEFAULT);
        try
        {
            while(inputChannel.read(bbuffer) != -1)
            {
                bbuffer.flip();
                outputChannel.write(bbuffer);
                bbuffer.compact();
            }
            bbuffer.flip();
            while(bbuffer.hasRemaining())
                outputChannel.write(bbuffer);
        } finally
        {
            // With closeInputStream false the caller's input stream stays open, but the output is
            // closed either way, even when the copy throws.
            if (closeInputStream)
                inputChannel.close();
            // Closing the output channel also closes the output stream,
            // which prevents its re-use.
            outputChannel.close();
        }
    }

    public static int copyInto(File in, byte[] out) throws FileNotFoundException, IOException
    {
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(in)))
        {
            return copyInto(inputStream, out);
        }
    }

    /** Copies the input stream into a byte array until either the array's length is reached,
     * or until out of data.
     * 
     * For example, if you want to read just the first 16k of a 20PB input stream, and still
     * know whether or not you have all of the data, you can check the
     * return value, which tells you how many bytes were read.  Numbers smaller than
     * out.length means there is no more data.
     * 
     * @param in
     * @param out
     * @return  - the number of bytes copied.  0 means there was no data in the stream.
     * @throws IOException 
     */
    public static int copyInto(InputStream in, byte[] out) throws IOException
    {
        // Reads one byte at a time. With out.length 4 and a 3-byte stream, three bytes are stored,
        // the fourth read returns -1, cont turns false and 3 is returned. An empty out returns 0
        // without reading at all.
        boolean cont = true;
        int read = 0;
        int count = 0;

        for (int i = 0; cont && i < out.length; i++)
        {
            read = in.read();
            cont = (read != -1);
            if (cont)
            {
                out[i] = (byte) read;
                count++;
            }
        }
        return count;
    }

    public static String getAsString(File in) throws IOException
    {
        // Decodes with the platform default charset; copy closes the FileInputStream.
        return new String(getAsBytes(new FileInputStream(in)));
    }

    public static byte[] getAsBytes(URL url) throws IOException
    {
        return getAsBytes(url.openStream());
    }

    public static byte[] getAsBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static byte[] getAsBytes(File in) throws IOException
    {
        byte[] ret = null;
        try
        {
            // Files.readAllBytes is tried first; only an OutOfMemoryError sends the read down the
            // stream-based path below.
            ret = Files.readAllBytes(in.toPath());
        } catch (OutOfMemoryError e)
        {
            ret = getAsBytesOLD(in);
        }
        return ret;
    }

    private static byte[] getAsBytesOLD(File in) throws IOException
    {
        // The length only sizes the initial buffer, and the cast to int wraps for files past
        // Integer.MAX_VALUE bytes.
        int size = (int) in.length();
        ByteArrayOutputStream byteArrayOutputStream
            = new ByteArrayOutputStream(size);
        FileInputStream fileInputStream = new FileInputStream(in);
        BufferedInputStream bufferedInputStream
            = new BufferedInputStream(fileInputStream);

        // copy closes the buffered stream through its channel, so the close calls that follow act
        // on streams that are already closed, which has no effect.
        copy(bufferedInputStream, byteArrayOutputStream);

        bufferedInputStream.close();
        fileInputStream.close();

        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] getAsBytes(DataHandler in) throws IOException
    {
        return getAsBytes(in.getInputStream());
    }

    public static void copy(byte[] in, File out) throws IOException
    {
        copy(new ByteArrayInputStream(in), out);
    }

    public static void copy(String in, File out) throws IOException
    {
        // Encodes with the platform default charset.
        copy(in.getBytes(), out);
    }

    public static void copy(byte[] in, OutputStream out) throws IOException
    {
        copy(new ByteArrayInputStream(in), out);
    }

    public static void copy(URL in, File out) throws IOException
    {
        copy(in.openStream(), out);
    }

    public static void copy(URL in, OutputStream out) throws IOException
    {
        copy(in.openStream(), out);
    }

    public static void copy(File in, File out) throws IOException
    {
        copy(new FileInputStream(in), new FileOutputStream(out));
    }

    public static void copy(InputStream in, File out) throws IOException
    {
        // The FileOutputStream truncates an existing file. copy closes the buffered stream, which
        // flushes it and closes this stream, so the flush and close calls after it find nothing
        // left to write.
        FileOutputStream fileOutputStream
            = new FileOutputStream(out);

        BufferedOutputStream bufferedOutputStream
            = new BufferedOutputStream(fileOutputStream);

        copy(in, bufferedOutputStream);

        bufferedOutputStream.flush();
        bufferedOutputStream.close();

        fileOutputStream.flush();
        fileOutputStream.close();
    }

    public static void copy(DataHandler in, DataHandler out) throws IOException
    {
        // copy closes both DataHandler streams when it finishes.
        copy(in.getInputStream(), out.getOutputStream());
    }

    public static void copy(DataHandler in, File out) throws IOException
    {
        copy(in.getInputStream(), new FileOutputStream(out));
    }

    public static void copy(DataHandler in, OutputStream out) throws IOException
    {
        copy(in.getInputStream(), out);
    }

    public static void copy(File in, DataHandler out) throws IOException
    {
        copy(new FileInputStream(in), out.getOutputStream());
    }

    public static void copy(InputStream in, DataHandler out) throws IOException
    {
        copy(in, out.getOutputStream());
    }
}
