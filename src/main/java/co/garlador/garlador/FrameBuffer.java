/*
 * Base for a recording's frame store; subclasses provide getFrames for the files under directory.
 */
package co.garlador.garlador;

import java.io.File;
import java.util.List;

/**
 * Frame files of a recording, kept in one folder.
 */
abstract class FrameBuffer {
    final File directory;

    FrameBuffer(File directory) {
        this.directory = directory;
    }

    abstract List<File> getFrames();
}
