package com.telbevo.rms;

import com.telbevo.rms.exception.LicenseDecodeException;
import com.telbevo.rms.structs.CodeT;
import com.telbevo.rms.structs.CodeT800;
import com.telbevo.rms.structs.Handle32;
import com.telbevo.rms.structs.Int32Buffer;
import com.telbevo.rms.structs.NativeStringBuffer;
import com.telbevo.rms.structs.VLSrevocationTicketInfoT;
import com.telbevo.rms.unix.LSDCODE32;
import com.telbevo.rms.win32.LSDCODE32W;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Static wrapper around the native license decode library: one of the init overloads must succeed
 * once before any VLScg call, and every failure is reported as LicenseDecodeException.
 */
public final class LSDCODEAPIHelper {

	/**
	 * Set only by init(Properties) and never cleared, so a second init in the same process always
	 * fails with "already loaded".
	 */
	private static InterfaceLSDCODEAPI lsdecodeapiInstance = null;
	private static boolean iswindow = Platform.isWindows();
	private static boolean ismac = Platform.isMac();
	private static final String WinExt = ".dll";
	private static final String NixExt = ".so";
	private static final String MacExt = ".dylib";

	@SuppressWarnings("unused")
	private LSDCODEAPIHelper() {
	}


	/**
	 * Resolved to a canonical path at init time, so relative library names depend on the process's
	 * current directory at that moment.
	 */
	private static String WorkingDirectory = ".";

	private static final String PropertyName = "rms.decode.library.name";

	/**
	 * The message lookup uses the same handle; if the lookup fails, its exception replaces the
	 * original error text.
	 */
	private static String GetErrorMsgString(Handle32 handle)throws LicenseDecodeException {
		NativeStringBuffer buffer = new NativeStringBuffer();

		try {
			VLScgGetErrorMessage(handle, buffer, 1024);
		} catch (LicenseDecodeException e) {
			throw e;
		}

		return buffer.buffer.get();
	}

	/**
	 * this method is to load license decoder library
	 * 
	 * @param configurationFileFullPath
	 *            - full path to configuration file
	 */
	public static void init(String configurationFileFullPath)throws LicenseDecodeException {
		
		// Exceptions other than LicenseDecodeException, such as one caused by a null path, are
		// rewrapped with code 0 and their original message.
		try {
			if (lsdecodeapiInstance != null)
				throw new LicenseDecodeException(0,"License Decode Library is already loaded.");

			File configuration = new File(configurationFileFullPath);

			if (!configuration.exists())
				throw new LicenseDecodeException(0,"Configuration file " + configurationFileFullPath+ " not found.");

			init(configuration);
			return ;
		}
		catch(LicenseDecodeException licEnEx)
		{
			throw licEnEx;
		}
		catch(Exception e)
		{
			throw new LicenseDecodeException(0,e.getMessage()); 
		}
	}

	/**
	 * this method is to load license decoder library
	 * 
	 * @param configurationFile
	 *            - configuration file
	 */
	public static void init(File configurationFile)throws LicenseDecodeException {
		if (lsdecodeapiInstance != null)
			throw new LicenseDecodeException(0,"License Decode Library is already loaded.");

		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(configurationFile);
			// inputStream is declared as FileInputStream, so this selects the FileInputStream
			// overload, which closes the stream; no extra close is needed here.
			init(inputStream);

			return ;

		}
		catch(FileNotFoundException e)
		{
			throw new LicenseDecodeException(0, "Configuration file " + configurationFile+ " not found.");
		}
		catch(Exception e)
		{
			throw new LicenseDecodeException(0, e.getMessage());
		}	
	}

	/**
	 * this method is to load license decoder library
	 * 
	 * @param configurationFileStream
	 *            - input stream of license property file
	 */
	public static void init(FileInputStream configurationFileStream)throws LicenseDecodeException {
		if (lsdecodeapiInstance != null)
			throw new LicenseDecodeException(0,
					"License Decode Library is already loaded.");

		try {
			try {
				Properties configProperties = new Properties();
				configProperties.load(configurationFileStream);
				init(configProperties);
				
				return ;
			} catch (IOException ioE) {
				throw new LicenseDecodeException(0,"Error in opening Configuration file ");
				
			} catch (Exception e) {
				throw new LicenseDecodeException(0,e.getMessage());				
			}
		} finally {

			// The stream is always closed here, on success or failure, so the caller gives up
			// ownership of it; an exception thrown while closing replaces any exception from the
			// load.
			try {
				configurationFileStream.close();

			} catch (IOException e) {
				throw new LicenseDecodeException(0,"Error in closing Configuration file.");
			} 
			catch (Exception ex)
			{
				throw new LicenseDecodeException(0,ex.getMessage());
			}
		}
	}

	/**
	 * this method is to load license decoder library
	 * 
	 * @param configurationInputStream
	 *            - configuration input stream
	 */
	public static void init(InputStream configurationInputStream)throws LicenseDecodeException {
		if (lsdecodeapiInstance != null)
			throw new LicenseDecodeException(0,"License Decode Library is already loaded.");

		try {
			try {
				Properties configProperties = new Properties();
				configProperties.load(configurationInputStream);

				init(configProperties);

				return;

			} catch (IOException ioE) {
				throw new LicenseDecodeException(0,"Error in opening Configuration file ");
			} catch (Exception e) {
				throw new LicenseDecodeException(0, e.getMessage());
			}
		} finally {

			// The stream is always closed here, on success or failure, so the caller gives up
			// ownership of it; an exception thrown while closing replaces any exception from the
			// load.
			try {
				configurationInputStream.close();
			} catch (IOException e) {
				throw new LicenseDecodeException(0,"Error in closing Configuration file.");
			} catch (Exception ex) {
				throw new LicenseDecodeException(0, ex.getMessage());
			}
		}
	}

	/**
	 * this method is to load license decoder library
	 * 
	 * @param configuration
	 *            - configuration properties
	 */
	public static void init(Properties configuration) throws LicenseDecodeException {
		// All setup failures here use code 0; -1 is used by the VLScg methods for null arguments,
		// and any other code is a native status.
		if (lsdecodeapiInstance != null)
			throw new LicenseDecodeException(0,"License Decode Library is already loaded.");

		try {
			String LibraryName = CheckPropertyAndGetLibraryName(configuration);

			// check and fix the library name with extension
			LibraryName = CheckAndFixLibraryName(LibraryName);

			String LibraryFullPath = "";

			// A name is taken as absolute on Windows if it holds a drive colon or starts with a
			// UNC prefix, e.g. "C:\lib\dec.dll" is kept while "lib\dec.dll" becomes
			// "<cwd>\lib\dec.dll".
			if (iswindow) {
				if (LibraryName.indexOf(':') == -1
						&& !LibraryName.startsWith("\\\\")) {
					// relative name: prefix with the working directory path
					LibraryFullPath = new File(WorkingDirectory)
							.getCanonicalPath()
							+ "\\";
				}
			} else {
				if (!LibraryName.startsWith("/")) {
					// relative name: prefix with the working directory path
					LibraryFullPath = new File(WorkingDirectory)
							.getCanonicalPath()
							+ "/";
				}
			}

			LibraryFullPath += LibraryName;
			
			// CheckLibraryExists either returns 0 or throws, so when execution continues the full
			// path is always stored in the system property.
			int Status = CheckLibraryExists(LibraryFullPath);

			// if library exist then save its full path into system property
			// to load the library
			if (Status == 0)
				System.setProperty(PropertyName, LibraryFullPath);

			// The system property is set before either INSTANCE field is touched, so the resolved
			// path is in place when that class is first used.
			if (null != System.getProperty(PropertyName)) {
				if (Platform.isWindows()) {
					lsdecodeapiInstance = LSDCODE32W.INSTANCE;
				} else {
					lsdecodeapiInstance = LSDCODE32.INSTANCE;
				}
			} else {
				throw new LicenseDecodeException(0,"rms.decode.library.name is null.");
			}
			return ;
		}
		catch(LicenseDecodeException LicEnEx)
		{
			throw LicEnEx;
		}
		catch(Exception e)
		{
			throw new LicenseDecodeException(0, e.getMessage());
		}
	}


	/**
	 * this method is to check whether property exists or not and to get library name from property
	 * 
	 * @param configuration
	 *            - configuration properties
	 * @returns - Library name
	 */
	private static String CheckPropertyAndGetLibraryName(Properties configuration) throws LicenseDecodeException
	{
		try
		{
			// A missing key and an empty value are reported separately; a whitespace-only value
			// passes here and is trimmed later to just the extension.
			String LibraryName = configuration.getProperty(PropertyName);

			if (LibraryName == null)
				throw new LicenseDecodeException(0,"Property key missing in configuration file.");

			if (LibraryName.equals(""))
				throw new LicenseDecodeException(0,"Property value missing for " + PropertyName+ " in configuration file.");
			return LibraryName;
		}
		catch(Exception e)
		{
			throw new LicenseDecodeException(0, e.getMessage());
		}
	}

	/**
	 * this method is to check and fix library name with extension
	 * 
	 * @param LibraryName
	 *            - string
	 * @returns - Library name
	 */
	private static String CheckAndFixLibraryName(String LibraryName) throws LicenseDecodeException
	{
		try
		{
			// Exactly one platform branch applies; the extension test ignores case, e.g. "decoder"
			// becomes "decoder.so" on Linux and "Decoder.DLL" stays unchanged on Windows.
			String LibraryNameWithExt = LibraryName.trim();

			//check whether it is mac and add dylib extension for mac platform
			if(ismac)
			{	if (!LibraryNameWithExt.toUpperCase().endsWith(MacExt.toUpperCase()))
				LibraryNameWithExt += MacExt;
			}

			//check whether it is not windows and not mac and add .so extension for linux platform
			if (!iswindow && !ismac) {
				if (!LibraryNameWithExt.toUpperCase().endsWith(NixExt.toUpperCase()))
					LibraryNameWithExt += NixExt;
			}

			//check whether it is windows and add .dll extension for windows platform
			if (iswindow) {
				if (!LibraryNameWithExt.toUpperCase().endsWith(WinExt.toUpperCase()))
					LibraryNameWithExt += WinExt;
			}
			return LibraryNameWithExt;
		}
		catch(Exception e)
		{
			throw new LicenseDecodeException(0, e.getMessage());
		}
	}

	/**
	 * this method is to check library file presence
	 * 
	 * @param LibraryName
	 *            - string
	 * @returns - result 0 on success
	 */
	private static int CheckLibraryExists(String LibraryName)throws LicenseDecodeException
	{
		try
		{
			// Only existence is checked, so a directory with that name also passes.
			File Libfile = new File(LibraryName);

			if(!Libfile.exists())
				throw new LicenseDecodeException(0, "License Libary is not present at the path set in configuration file.");

			return 0;
		}
		catch(Exception e)
		{
			throw new LicenseDecodeException(0, e.getMessage());
		}
	}

	/**
	 * this method is to initialize the license decoder
	 * 
	 * @param handle
	 *            - pointer to decoder handle
	 * @returns - result 0 on success
	 */

	public static int VLScgInitialize(Handle32 handle)throws LicenseDecodeException {
		// The library check comes before the argument checks, so an uninitialized library reports
		// code 0 even when arguments are null.
		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgInitialize");
		if (handle == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter handle"
							+ System.getProperty("line.separator")+":VLScgInitialize");

		int status = 0;
		// Any exception thrown in this block, including the one below, is rewrapped by the catch
		// with the native status and the method name appended to its message.
		try {
			// Unlike the other calls, initialize and cleanup pass the address of the handle
			// structure rather than the handle value, so the native side can write the handle;
			// VLScgInitialize must therefore succeed before any call that reads
			// handle.handle.get().
			status = lsdecodeapiInstance.VLScgInitialize(handle.toPointer());

			if (status != 0)
				throw new LicenseDecodeException(status,GetErrorMsgString(handle));

			return status;
		} catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgInitialize");
		}

	}

	/**
	 * this method is to clean the imported and allocated resources
	 * 
	 * @param handle
	 *            - decoder handle
	 * @returns - result 0 on success
	 */
	public static int VLScgCleanup(Handle32 handle)throws LicenseDecodeException {
		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgCleanup");
		if (handle == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter handle"
							+ System.getProperty("line.separator")+":VLScgCleanup");

		int status = 0;

		try {
			status = lsdecodeapiInstance.VLScgCleanup(handle.toPointer());

			if (status != 0)
				throw new LicenseDecodeException(status,GetErrorMsgString(handle));

			return status;
		} catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgCleanup");
		}
	}

	/**
	 * this method is to reset the code structure
	 * 
	 * @param handle
	 *            - decoder handle
	 * @param codeT
	 *            - code structure
	 * @returns - result 0 on success
	 */
	public static int VLScgReset(Handle32 handle, CodeT codeT)throws LicenseDecodeException {

		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgReset");
		if (handle == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter handle"
							+ System.getProperty("line.separator")+":VLScgReset");
		if (codeT == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter codeT"
							+ System.getProperty("line.separator")+":VLScgReset");

		int status = 0;

		try {
			status = lsdecodeapiInstance.VLScgReset(handle.handle.get(),
					codeT.toPointer());

			if (status != 0)
				throw new LicenseDecodeException(status,GetErrorMsgString(handle));

			return status;
		} catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgReset");
		}
	}

	/**
	 * this method is to copy error message into buffer
	 * 
	 * @param handle
	 *            - decoder handle
	 * @param buffer
	 *            - pointer to char buffer
	 * @param size
	 *            - buffer size (the size of buffer itself is passed on)
	 * @returns - result 0 on success
	 */
	public static int VLScgGetErrorMessage(Handle32 handle,
			NativeStringBuffer buffer, int size)throws LicenseDecodeException {
		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgGetErrorMessage");

		if (null == buffer)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter buffer"
							+ System.getProperty("line.separator")+":VLScgGetErrorMessage");
		if (null == handle)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter handle"
							+ System.getProperty("line.separator")+":VLScgGetErrorMessage");
		int status = 0;

		try {
			// The length sent to the native call is buffer.size(); the size argument is not
			// forwarded.
			status = lsdecodeapiInstance.VLScgGetErrorMessage(
					handle.handle.get(), buffer.toPointer(), buffer.size());

			// The text is read before the status test so it can serve as the exception message.
			String szErrorMsg = buffer.buffer.get();

			if (status != 0)
				throw new LicenseDecodeException(status,szErrorMsg);

			return status;
		} catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgGetErrorMessage");
		}
	}

	/**
	 * this method is to decode the license into the given buffer and
	 * report the filled buffer size
	 * 
	 * @param handle
	 *            - decoder handle
	 * @param any_license_string
	 *            - ASCII string for any license type
	 * @param license_string
	 *            - license string
	 * @param license_string_buflen
	 *            - buflen content is size of buffer for input and filled size
	 *            for output
	 * @param codeT
	 *            - code structure
	 * @returns - result 0 on success
	 */
	public static int VLScgDecodeLicenseExt(Handle32 handle,
			String any_license_string, NativeStringBuffer license_string,
			Int32Buffer license_string_buflen, CodeT codeT)throws LicenseDecodeException {

		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgDecodeLicenseExt");
		if (handle == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter handle"
							+ System.getProperty("line.separator")+":VLScgDecodeLicenseExt");
		if (codeT == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter codeT"
							+ System.getProperty("line.separator")+":VLScgDecodeLicenseExt");
		if (license_string == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter license_string"
							+ System.getProperty("line.separator")+":VLScgDecodeLicenseExt");
		if (license_string_buflen == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter license_string_buflen"
							+ System.getProperty("line.separator")+":VLScgDecodeLicenseExt");

		int status = 0;

		try {
			IntByReference size = new IntByReference();
			// The buffer length is in/out: the caller's value goes in as capacity, and the filled
			// length is copied back only when the status is 0, so on failure the caller's value is
			// left unchanged.
			size.setValue(license_string_buflen.get());

			status = lsdecodeapiInstance.VLScgDecodeLicenseExt(
					handle.handle.get(),
					any_license_string, 
					license_string.toPointer(), 
					size, 
					codeT.toPointer());
			
			if (status == 0) {
				// return new filled buffer length
				license_string_buflen.set(size.getValue());
			}

			// This empty-message exception is rewrapped by the catch, so the caller sees only the
			// status and ":VLScgDecodeLicenseExt".
			if (status != 0)
				throw new LicenseDecodeException(status,"");

			return status;
		} catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgDecodeLicenseExt");
		}
	}

	/**
	 * this method is to decode the license and fill the code structure
	 * 
	 * @param handle
	 *            - decoder handle
	 * @param any_license_string
	 *            - ASCII string for any license type
	 * @param license_string
	 *            - license string
	 * @param license_string_len
	 *            - length of the license string buffer
	 * @param codeT
	 *            - code structure
	 * @returns - result 0 on success
	 */
	public static int VLScgDecodeLicense(Handle32 handle,
			String any_license_string, NativeStringBuffer license_string,
			int license_string_len, CodeT codeT)throws LicenseDecodeException {

		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgDecodeLicense");
		if (handle == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter handle"
							+ System.getProperty("line.separator")+":VLScgDecodeLicense");
		if (codeT == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter codeT"
							+ System.getProperty("line.separator")+":VLScgDecodeLicense");
		if (any_license_string == null)
			throw new LicenseDecodeException(-1,"Error[-1]: API called with null value for parameter any_license_string"
									+ System.getProperty("line.separator")+":VLScgDecodeLicense");
		if (license_string == null)
			throw new LicenseDecodeException(-1,"Error[-1]: API called with null value for parameter license_string"
									+ System.getProperty("line.separator")+":VLScgDecodeLicense");

		int status = 0;

		try {

			// The native call hands back a pointer to its own code structure; codeT itself is not
			// passed in, and its contents are filled only by copying from that pointer on success.
			PointerByReference ptr = new PointerByReference();
			status = lsdecodeapiInstance.VLScgDecodeLicense(handle.handle.get(), 
																any_license_string,
																license_string.toPointer(), 
																license_string_len, 
																ptr);

			if (status == 0) {
				// On Windows the copy length follows codeT's own size; elsewhere it is always the
				// size of a CodeT800, whatever subclass the caller passed.
				int size = 0;
				if (Platform.isWindows())
					size = codeT.size();
				else
					size = new CodeT800().size();

				codeT.setByteBuffer(ptr.getValue().getByteBuffer(0, size), 0);
			}

			// This empty-message exception is rewrapped by the catch, so the caller sees only the
			// status and ":VLScgDecodeLicense".
			if(status != 0)
				throw new LicenseDecodeException(status, "");

			return status;
		} catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgDecodeLicense");
		}
	}

	/**
	 * this method is to decodes license revocation ticket
	 * 
	 * @param license_revocation_ticket_buffer
	 *            - ASCII string containing the revocation ticket
	 * @param license_revocation_ticket_buffer_size
	 *            - buffer size
	 * @param secret_key
	 *            - secret key string
	 * @param secret_key_length
	 *            - secret key length
	 * @param revocation_ticket
	 *            - Revocation ticket
	 * @returns - result 0 on success
	 */
	public static int VLScgDecodeLicenseRevocationTicket(String license_revocation_ticket_buffer,
			int license_revocation_ticket_buffer_size, String secret_key, int secret_key_length,
			VLSrevocationTicketInfoT revocation_ticket)throws LicenseDecodeException {

		// Only revocation_ticket is checked; the strings and lengths reach the native call as
		// given.
		if (lsdecodeapiInstance == null)
			throw new LicenseDecodeException(0,"License Decode Library is not initialized:VLScgDecodeLicenseRevocationTicket");
		if (revocation_ticket == null)
			throw new LicenseDecodeException(-1,
					"Error[-1]: API called with null value for parameter revocation_ticket"
							+ System.getProperty("line.separator")+":VLScgDecodeLicenseRevocationTicket");

		int status = 0;

		try {

			status = lsdecodeapiInstance.VLScgDecodeLicenseRevocationTicket(
					license_revocation_ticket_buffer,
					license_revocation_ticket_buffer_size, 
					secret_key, secret_key_length,
					revocation_ticket.toPointer());

			if (status != 0)
				revocation_ticket = null;

			if(status != 0)
				throw new LicenseDecodeException(status, "");

			return status;
		}
		catch (Exception e) {
			throw new LicenseDecodeException(status,e.getMessage()+":VLScgDecodeLicenseRevocationTicket");
		}
	}
}
