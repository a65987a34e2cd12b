/*
 * Manages a downloaded bank package kept under the app's files directory. updateBanks fetches a
 * zip whose URL carries the stored package version, wipes the bank folder, unpacks the zip there
 * and reloads the feature config into PaymentCapabilityChecker. getBankList, getBankConfig,
 * getJsContent and getCssContent read single text files from that folder through readFile, which
 * yields an empty string for anything it cannot read. setup creates the process-wide instance, and
 * getInstance throws until setup has run.
 */
package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import support.AppLogger;
import features.PaymentCapabilityChecker;
import parsing.ConfigParser;
import pl.welrilin.p24lib.config.FeatureConfig;
import pl.welrilin.p24lib.settings.PaymentSettingsActivity;
import pl.welrilin.p24lib.util.RpcConstants;

public class BankConfigLoader {

    private static final String bankDir = RpcConstants.P24_BANK_DIR.toString();
    private static final String bankFileName = RpcConstants.BANKS_FILE_NAME.toString();
    private static BankConfigLoader instance;
    private static final String tag = BankConfigLoader.class.getSimpleName();
    private Context context;
    /**
     * Absolute folder path ending in a slash; every name passed to readFile is appended to it.
     */
    private String bankDirPath;

    private BankConfigLoader(Context _context) {
        this.context = _context;
        // bankDirPath must be set before loadFeatureConfig, which reads from it through readFile.
        bankDirPath = this.context.getFilesDir() + "/" + bankDir + "/";
        loadFeatureConfig();
    }

    public static BankConfigLoader getInstance() {
        if (instance == null) {
            throw new RuntimeException("należy wywołać metodę setup();");
        }
        return instance;
    }

    public static BankConfigLoader setup(Context context) {
        instance = new BankConfigLoader(context);
        return instance;
    }

    /**
     * Works depth-first, deleting children first, because File.delete fails on a non-empty
     * directory.
     */
    private void deleteRecursive(File _file) {
        if (_file.isDirectory()) {
            for (File child : _file.listFiles()) {
                deleteRecursive(child);
            }
        }

        _file.delete();
    }

    /**
     * Canonical paths resolve ".." and links, so an entry name such as "../x" lands outside the
     * destination and is rejected with an exception.
     */
    private void validateZipEntry(File destinationFile, String destinationDirectory) throws Exception {
        String destinationDirectoryCanonicalPath = new File(destinationDirectory).getCanonicalPath();
        String destinationFileCanonicalPath = destinationFile.getCanonicalPath();

        if (!destinationFileCanonicalPath.startsWith(destinationDirectoryCanonicalPath)) {
            throw new Exception("Found Zip Path Traversal Vulnerability");
        }
    }

    /**
     * Extracts each entry under _location by appending the entry's name. Any exception stops
     * extraction at that entry and is logged; entries already written stay on disk, and
     * "Decompress done" is logged either way.
     */
    private void unzip(String zipFile, String _location) {
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    ensureDirectory(_location + zipEntry.getName());
                } else {
                    File file = new File(_location + zipEntry.getName());

                    validateZipEntry(file, _location);

                    fileOutputStream = new FileOutputStream(file);
                    // Copies one byte at a time until read() returns -1, which marks the end of
                    // the current entry.
                    for (int c = zipInputStream.read(); c != -1; c = zipInputStream.read()) {
                        fileOutputStream.write(c);
                    }

                    zipInputStream.closeEntry();
                    fileOutputStream.close();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            AppLogger.logError("Decompress", "unzip", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        AppLogger.log(tag, "Decompress done");
    }

    private String buildConfigUrl(MerchantData merchantData) {
        // readFile adds a newline after each line, hence trim(); a missing version file reads as
        // empty and is sent as "0".
        String curVer = readFile(RpcConstants.BANKS_FILE_VERSION.toString()).trim();

        if (curVer.equals(""))
            curVer = "0";

        return BankConfigUrl.create(merchantData, curVer).toString();
    }

    /**
     * Turns single quotes into double quotes and strips CR and LF, so the result is one line with
     * no single quotes; null passes through unchanged.
     */
    private String sanitize(String s) {
        if (s != null) {
            s = s.replaceAll("'", "\"").replaceAll("\r", "").replaceAll("\n", "");
        }

        return s;
    }

    private void loadFeatureConfig() {
        FeatureConfig config;

        // The stored feature config file is parsed only when PaymentSettingsActivity resolves for
        // this package; otherwise the defaults are used. In both cases the checker is
        // reinitialized, so a call after unzip picks up the new files.
        if (isSettingsActivityAvailable()) {
            String file = readFile(RpcConstants.FEATURE_CONFIG_FILE_NAME.toString());
            config = ConfigParser.parse(file);
        } else {
            config = FeatureConfig.defaultConfig();
        }

        PaymentCapabilityChecker.initialize(config);
    }

    private void ensureDirectory(String _location) {
        File dir = new File(_location);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private String readBankConfig(String bankId) {
        final String bankDirName = RpcConstants.BANK_DIR_NAME.toString();
        String fileName = bankDirName + bankId;

        return readFile(fileName);
    }

    private boolean isSettingsActivityAvailable() {
        Intent intent = new Intent(this.context, PaymentSettingsActivity.class);
        ActivityInfo activities = intent.resolveActivityInfo(this.context.getPackageManager(), 0);
        return activities != null;
    }

    // Returns the file content, or an empty string when it cannot be read.
    private String readFile(String filename) {
        FileInputStream fin = null;
        String filePath = bankDirPath + filename;

        try {
            fin = new FileInputStream(new File(filePath));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are rejoined with "\n" whatever line endings the file used, and a final
            // newline is always added, so "a\r\nb" becomes "a\nb\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (OutOfMemoryError e2) {
            return "";
        } catch (Exception ex) {
            return "";
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the local zip path, or null when the length is unknown or zero, or when any step
     * fails.
     */
    private String downloadFile(String _urlPath) {
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            URL url = new URL(_urlPath);

            URLConnection connection = url.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();

            // getContentLength is -1 when the server sends no length, and such downloads are
            // refused rather than read.
            if (fileLength <= 0) {
                return null;
            }

            in = new DataInputStream(url.openStream());
            // openStream opens a second connection; readFully then reads exactly fileLength bytes
            // into this buffer and throws if the stream ends early.
            byte[] buffer = new byte[fileLength];

            in.readFully(buffer);
            in.close();

            String dirName = this.context.getFilesDir() + RpcConstants.BANKS_FILE_ZIP.toString();
            out = new DataOutputStream(new FileOutputStream(dirName));
            out.write(buffer);
            out.flush();
            out.close();

            return dirName;

        } catch (Exception e) {
            AppLogger.logError(tag, "downloadFile", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    public BankConfigData getBankConfig(String bankId) {

        // readBankConfig returns the file's text, which is parsed as a FeatureConfig and passed to
        // loadParams as its parameter map.
        String fileName = readBankConfig(bankId);

        BankConfigData bankCfgData = null;

        if (fileName != null) {
            FeatureConfig fCfg = ConfigParser.parse(fileName);

            bankCfgData = new BankConfigData(bankId);
            bankCfgData.loadParams(fCfg);
        }

        return bankCfgData;
    }

    public void updateBanks(MerchantData merchantData) {
        String bankUrl = buildConfigUrl(merchantData);
        String dataFilePath = downloadFile(bankUrl);

        // When nothing was downloaded, the existing files are kept and only the feature config is
        // reloaded.
        if (dataFilePath == null) {
            loadFeatureConfig();
            return;
        }

        // The old folder is deleted first, so files absent from the new package do not remain.
        deleteRecursive(new File(bankDirPath));
        unzip(dataFilePath, bankDirPath);

        loadFeatureConfig();
    }

    public String getJsContent(String bankId) {
        // Bank scripts and styles live under js/ and css/ subfolders, named after the bank id.
        String fileName = "js/" + bankId + ".js";
        return sanitize(readFile(fileName));
    }

    public String[] getBankList() {
        String content = readFile(bankFileName);
        String[] bankList = null;
        if (content != null) {
            // split drops trailing empty strings, so "a\nb\n" gives two ids.
            content = content.replaceAll("\r", "");
            bankList = content.split("\n");
        }
        return bankList;
    }

    public String getUserAgent() {
        String file = readFile(RpcConstants.USER_AGENT_FILE_NAME.toString());
        FeatureConfig config = ConfigParser.parse(file);
        final String key = RpcConstants.MIN_CHROME_VERSION.toString();

        return config.get(key);
    }

    public String getCssContent(String bankId) {
        String fileName = "css/" + bankId + ".css";
        return sanitize(readFile(fileName));
    }

    public List getAvailableBanks() {
        List available = new ArrayList();
        String[] banks = getBankList();

        // Keeps only banks whose config exists and is complete; getInstance() returns this loader
        // unless setup has since replaced it.
        for (String bank : banks) {
            BankConfigData config = BankConfigLoader.getInstance().getBankConfig(bank);

            if (config != null && !config.isIncomplete()) {
                available.add(config);
            }
        }

        return available;
    }

}
