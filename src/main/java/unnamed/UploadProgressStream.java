/*
 * Wraps an upload output stream so that every write call, after passing its data to the wrapped
 * stream, broadcasts "notify bytes". The progress receiver advances its counter on each of these
 * broadcasts.
 */
package unnamed;

import android.content.Intent;

import com.calralix.the.camera.UploadService;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class UploadProgressStream extends FilterOutputStream
{
	private UploadService service;
	
	UploadProgressStream(UploadService ref, OutputStream out)
	{
		super(out);
		
		this.service = ref;
	}
	
	@Override
	public final void write(int oneByte) throws IOException
	{
        // Forwarding straight to out stops FilterOutputStream's defaults from splitting array
        // writes into per-byte calls. Each call therefore sends exactly one broadcast, and
        // progress counts calls, not bytes. If the write throws, no broadcast is sent.
        out.write(oneByte);
        final Intent broadcast = new Intent();
        broadcast.setAction("notify bytes");
        this.service.sendBroadcast(broadcast);
    }
    @Override
    public final void write(byte[] buffer) throws IOException
    {
    	out.write(buffer);
    	final Intent broadcast = new Intent();
    	broadcast.setAction("notify bytes");
        this.service.sendBroadcast(broadcast);
    }
    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException
    {
    	out.write(buffer, offset, length);
    	final Intent broadcast = new Intent();
    	broadcast.setAction("notify bytes");
        this.service.sendBroadcast(broadcast);
    }
}
