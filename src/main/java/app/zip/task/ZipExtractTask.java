/*
 * Extracts the entries of a zip archive through one reader, reporting progress in uncompressed
 * bytes. The reader wraps an input stream opened over the archive and positioned at the first
 * central-directory entry. doWork then repositions that same stream before each entry and hands
 * the reader to the inherited extractFile. Entries under __MACOSX are skipped, but their size
 * still counts toward progress, so the total from calculateTotalWork can be reached. Cancellation
 * is checked after each extracted entry, and the stream is closed on every exit.
 */
package app.zip.task;

import java.io.IOException;

import stream.ExtractReader;
import stream.ZipInputStream2;

import model.FileHeader;
import model.ExtractOptions;
import model.ZipArchive;
import model.ZipParameters;

import util.ZipSizes;
import progress.ProgressMonitor;
import io.ZipFiles;

public class ZipExtractTask extends ZipTaskBase<ZipExtractTask.ExtractParams>{
	private final char[] password;
	/**
	 * Set by createReader and shared with the reader, so doWork can reposition it for each entry.
	 */
	private ZipInputStream2 inputStream;

	public ZipExtractTask(ZipArchive zipArchive, char[] password, ExtractOptions options, ZipTask.Params params) {
		super(zipArchive, options, params);
		this.password = password;
	}

	/**
	 * Returns null when the central directory or its header list is missing or empty.
	 */
	private FileHeader getFirstHeader(ZipArchive zipArchive) {
		if (zipArchive.getCentralDirectory() == null || zipArchive.getCentralDirectory().getFileHeaders() == null || zipArchive.getCentralDirectory().getFileHeaders().size() == 0) {
			return null;
		}
		return zipArchive.getCentralDirectory().getFileHeaders().get(0);
	}

	private ExtractReader createReader(ZipParameters parameters) throws IOException {
		inputStream = ZipFiles.openInputStream(getZipArchive());
		FileHeader fileHeader = getFirstHeader(getZipArchive());
		if (fileHeader != null) {
			inputStream.prepareExtraction(fileHeader);
		}
		return new ExtractReader(inputStream, password, parameters);
	}

	@Override
	protected long calculateTotalWork(ExtractParams params) {
		return ZipSizes.totalUncompressedSize(getZipArchive().getCentralDirectory().getFileHeaders());
	}

	@Override
	protected void doWork(ExtractParams params, ProgressMonitor progressMonitor) throws IOException {
		try (ExtractReader reader = createReader(params.model)) {
			for (FileHeader header: getZipArchive().getCentralDirectory().getFileHeaders()) {
				String fileName = header.getFileName();
				// macOS metadata entries are skipped but still counted as done
				if (fileName.startsWith("__MACOSX")) {
					progressMonitor.updateWorkCompleted(header.getUncompressedSize());
					continue;
				}
				inputStream.prepareExtraction(header);
				// A new buffer of the configured size is allocated for each extracted entry.
				byte[] buff = new byte[params.model.getBufferSize()];
				extractFile(reader, header, params.fileName, null, progressMonitor, buff);
				checkCancelled();
			}

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public static class ExtractParams extends ZipTaskConfig {
		private final String fileName;
		public ExtractParams(String fileName, ZipParameters parameters) {
			super(parameters);
			this.fileName = fileName;
		}
	}
}
