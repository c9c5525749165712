/*
 * Reader that picks its charset from a byte order mark at the start of the stream, falling back to
 * a given default when there is no mark. The choice is made lazily: the first read or close calls
 * detectEncoding. That method reads up to four bytes, matches them against the known marks, pushes
 * back the bytes that follow the mark and wraps the stream in an InputStreamReader. Later calls
 * reuse that reader.
 */
package com.braleno.garvovia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class EncodingDetectingReader extends Reader {
    private static final int BOM_LENGTH=4;
    PushbackInputStream pushbackStream;

    String defaultEncoding;

    InputStreamReader reader=null;

    public EncodingDetectingReader(InputStream inputStream,String defaultEncoding){
        // The pushback buffer holds BOM_LENGTH bytes, enough to return every byte read during
        // detection.
        pushbackStream=new PushbackInputStream(inputStream,BOM_LENGTH);
        this.defaultEncoding=defaultEncoding;
    }

    public String getDefaultEncoding(){
        return defaultEncoding;
    }

    public String getDetectedEncoding(){
        // Null until the first read or close has run detection.
        if(reader==null)
            return null;
        else
            return reader.getEncoding();
    }

    protected void detectEncoding() throws IOException {
        // A non-null reader marks detection as done, so it runs only once.
        if(reader!=null)return;
        byte bom[]=new byte[BOM_LENGTH];
        String encoding;
        int unread;
        // n may be below four, or -1 at end of stream; unfilled slots of bom stay zero.
        int n=pushbackStream.read(bom,0,bom.length);
        if((bom[0] == (byte)0x00) && (bom[1] == (byte)0x00) &&
                (bom[2] == (byte)0xFE) && (bom[3]==(byte)0xFF))
        {
            encoding = "UTF-32BE";
            unread=n-4;
        }
        else if((bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE) &&
                (bom[2] == (byte)0x00) && (bom[3]==(byte)0x00))
        {
            encoding = "UTF-32LE";
            unread=n-4;
        }
        else if((bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) &&
                (bom[2] == (byte)0xBF))
        {
            encoding = "UTF-8";
            unread=n-3;
        }
        else if((bom[0] == (byte)0xFE) && (bom[1] == (byte)0xFF))
        {
            encoding = "UTF-16BE";
            unread=n-2;
        }
        else if((bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE))
        {
            encoding = "UTF-16LE";
            unread=n-2;
        }else
        {
            encoding = defaultEncoding;
            unread=n;
        }
        // Pushes back only the bytes after the mark. For example, EF BB BF 41 gives n = 4 and
        // unread = 1, so 0x41 goes back and the mark is dropped. On an empty stream n = -1 and
        // nothing is pushed back.
        if(unread>0)pushbackStream.unread(bom,n-unread,unread);
        // With no mark and a null default, InputStreamReader uses the platform default charset.
        if(encoding==null)
            reader=new InputStreamReader(pushbackStream);
        else
            reader=new InputStreamReader(pushbackStream,encoding);
    }

    @Override
    public void close() throws IOException {
        // Close also runs detection, so reader is set before it is closed.
        detectEncoding();
        reader.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        detectEncoding();
        return reader.read(cbuf, off, len);
    }
}
