/*
 * Decodes the license string given as the first argument with the native decoder, then prints its
 * feature, version and licence count, or the status and the handle's error message; once decoding
 * starts, the handle is closed in finally.
 */
import com.telbevo.rms.LSDCODEAPIHelper;
import com.telbevo.rms.exception.LicenseDecodeException;
import com.telbevo.rms.structs.CodeT800;
import com.telbevo.rms.structs.Handle32;
import com.telbevo.rms.structs.Int32Buffer;
import com.telbevo.rms.structs.NativeStringBuffer;

/** Decodes the license given on the command line; run from the project's root. */
public class DecodeLicense {

	public static void main(String[] args) throws LicenseDecodeException {
		LSDCODEAPIHelper.init("src/main/resources/lsdecode.properties");
		Handle32 handle = new Handle32();
		LSDCODEAPIHelper.VLScgInitialize(handle);
		NativeStringBuffer text = new NativeStringBuffer();
		Int32Buffer length = new Int32Buffer();
		// The length starts at the text buffer's full capacity.
		length.set(text.size());
		CodeT800 code = new CodeT800();
		try {
			LSDCODEAPIHelper.VLScgDecodeLicenseExt(handle, args[0], text, length, code);
			System.out.println("feature " + code.szFeatureName.get() + ", version " + code.szVersion.get()
					+ ", " + code.ulNumOfLicenses.get() + " licences");
		} catch (LicenseDecodeException e) {
			// The exception carries only the status, so the readable text is read from the handle
			// into the same buffer.
			LSDCODEAPIHelper.VLScgGetErrorMessage(handle, text, text.size());
			System.out.println("error " + e.getCode() + ": " + text.buffer.get());
		} finally {
			LSDCODEAPIHelper.VLScgCleanup(handle);
		}
	}
}
