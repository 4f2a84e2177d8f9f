/*
 * Reads whole files into memory. readFile returns the text decoded with a given charset, or null
 * on any I/O failure. readFileByLine returns the lines and turns an I/O failure into a
 * CheckException. The two methods share only the logger.
 */
package com.rennozo.diagon.common.util;

import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    public static String readFile(File filePath, String charsetName) {
        FileInputStream fis = null;
        String content = null;
        try {
            fis = new FileInputStream(filePath);
            if (fis != null) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks until read returns -1, so any file size fits and an
                // empty file yields an empty string.
                for (int n; (n = fis.read(buffer)) != -1; ) {
                    baos.write(buffer, 0, n);
                }
                fis.close();
                baos.close();
                // An unknown charsetName raises UnsupportedEncodingException, which is an
                // IOException, so it also ends in a null result.
                content = new String(baos.toByteArray(), charsetName);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            content = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            content = null;
        } finally {
            // 关闭输入流
            if (fis != null) {
                // Runs again after the close in the try block. Closing an already closed
                // FileInputStream has no effect, and this close also covers the path where read
                // threw first.
                try {
                    fis.close();
                } catch (IOException e) {
                    log.error("getIOException:", e);
                }
            }
        }
        return content;
    }


    public static List<String> readFileByLine(String fileName) {
        // Files.lines decodes as UTF-8, and try-with-resources closes the file. Malformed input
        // surfaces as an UncheckedIOException while collecting, which the IOException catch does
        // not handle.
        try (Stream<String> fileText = Files.lines(Paths.get(fileName))) {
            return fileText.collect(Collectors.toList());
        } catch (IOException e) {
            log.error("getIOException:", e);

            throw new CheckException(fileName, CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, fileName + "\u8bfb\u53d6\u9519\u8bef");
        }
    }
}
