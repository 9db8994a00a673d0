package unnamed;

import java.io.OutputStream;

/**
 * the multipartentity used in the uploadtask
 */
final class ProgressMultipartEntity extends MultipartEntity {

	private ImageUploadTask2 uploadTask;

	ProgressMultipartEntity(ImageUploadTask2 uploadTask) {
		super();
		this.uploadTask = uploadTask;
	}

	@Override
	public void writeTo(final OutputStream outstream) {
		// Every body write goes through UploadProgressStream, so sent bytes are reported to the
		// service.
		super.writeTo(new UploadProgressStream(uploadTask.service, outstream));
	}
}
