/*
 * A multipart body whose writeTo sends its bytes through an UploadProgressStream, tied to the
 * upload task's service, and not straight to the given output stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * the multipartentity used in the uploadtask
 */
final class ProgressMultipartEntity extends MultipartEntity {

	private OwnServerUploadTask uploadTask;

	ProgressMultipartEntity(OwnServerUploadTask uploadTask) {
		super();
		this.uploadTask = uploadTask;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new UploadProgressStream(uploadTask.service, outstream));
	}
}
