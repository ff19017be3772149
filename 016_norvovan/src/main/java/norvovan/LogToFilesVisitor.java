/*
 * Writes each entity's dump() to its own file, named by the entity's URI, inside one directory.
 * The walk runs from the log through its threads and their entities. Inside an event it only
 * descends into nested events, the same walk SetURIVisitor uses to assign the URIs, so
 * SetURIVisitor must run first. A failure on one entity is logged as a warning and the walk goes
 * on.
 */
package norvovan;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import norvovan.base.Entity;
import norvovan.base.EntityVisitor;
import norvovan.base.Event;
import norvovan.base.Log;
import norvovan.base.Record;

class LogToFilesVisitor extends EntityVisitor {
	File directory;
	private Logger logger = Logger.getLogger("norvovan");
	
	public LogToFilesVisitor(File directory) throws Exception {
		// The directory is checked once here, so later writes only fail for reasons tied to the
		// individual file.
		if (!directory.isDirectory()) throw new Exception(directory.getAbsolutePath() + " is not a directory");
		this.directory = directory;
	}
	
	private void writeToFile(Entity entity) {
		String dumpFormat = entity.dumpFormat();
		// Entities with no dump format are skipped, matching SetURIVisitor, which gives them no
		// URI.
		if (dumpFormat == null) return;
		try {
			String content = entity.dump();
			File file = new File(directory, entity.getURI());
			FileWriter fileWriter = new FileWriter(file, StandardCharsets.UTF_8);
			try {
				fileWriter.write(content);
			} finally {
				// The writer is closed in finally so the file handle is released even if write
				// throws. Any such error still reaches the warning below.
				fileWriter.close();
			}
		} catch (Exception e) {
			logger.warning("Failed to dump entity to file (" + e.getMessage() + ")");
		}
	}

	@Override
	public void visit(Record record) {
		writeToFile(record);
	}

	@Override
	public void visit(Event event) {
		writeToFile(event);
		for (Entity entity : event.getEntities()) {
			if (entity instanceof Event) {
				// Records inside an event are not written on their own. Only nested events are
				// descended into.
				entity.accept(this);
			}
		}
	}

	@Override
	public void visit(norvovan.base.Thread thread) {
		writeToFile(thread);
		for (Entity entity : thread.getEntities()) {
			entity.accept(this);
		}
	}

	@Override
	public void visit(Log log) {
		writeToFile(log);
		for (norvovan.base.Thread thread : log.getThreads()) {
			thread.accept(this);
		}
	}
}
