/*
 * Replacement for the zip library ir.mahdi.mzip (not served by the registries here). It hands the
 * work to zip4j: the file is packed into a zip encrypted with AES under the password.
 */
package ir.mahdi.mzip.zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

public class ZipArchive {

    public void zip(String sourcePath, String zipPath, String password) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zipFile = new ZipFile(zipPath, password.toCharArray())) {
            zipFile.addFile(new File(sourcePath), parameters);
        }
    }
}
