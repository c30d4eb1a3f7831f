/*
 * Calls the SDK's static helpers directly and pins their exact outputs: building and hashing sign
 * strings, parsing server replies into RetRecord, text and number conversions, and copying and
 * writing files in a temporary folder. Since each assertion compares a whole string or value, any
 * change to a helper's format or its null and empty handling shows up here as a mismatch.
 */
package com.raldania.xxsf.dangle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibDataUtils;
import com.velritec.fgsdk.utils.LibFileUtils;
import com.velritec.fgsdk.utils.LibMD5Utils;
import com.velritec.fgsdk.utils.LibSysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SDK's signing, record, text, number and file helpers. */
public class HelpersTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the files below start
     * absent.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void signStringsSortTheFieldsAndHashWithTheKey() throws Exception {
        // The fields are inserted out of order on purpose: the sign string joins key=value pairs
        // with & in key order, giving abc, channel, sdkappid.
        JSONObject json = new JSONObject().put("sdkappid", "232").put("channel", "3").put("abc", "abc");
        assertEquals("abc=abc&channel=3&sdkappid=232", LibMD5Utils.buildSignStr(json));
        // An object with no fields gives null, not an empty string.
        assertNull(LibMD5Utils.buildSignStr(new JSONObject()));
        assertEquals("5f933566e6a228758725650790720349", LibMD5Utils.getMD5("password"));
        assertEquals("064524cad0a2db3c1f71243bab6a88b0", LibMD5Utils.MD5("password22"));
        // getSignMD5 appends &key= and the key before hashing, so "a=1" with key K hashes exactly
        // "a=1&key=K".
        assertEquals(LibMD5Utils.getMD5("a=1&key=K"), LibMD5Utils.getSignMD5("a=1", "K"));
        // System.out is swapped for a UTF-8 buffer to capture what main prints. The finally block
        // restores it even if main throws, so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            LibMD5Utils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main signs a fixed sample that adds a username field, and that field sorts last.
        assertEquals("str : abc=abc&channel=3&sdkappid=232&username=demo_user", printed.toString("UTF-8").trim());
    }

    @Test
    public void recordsParseOnlyWhenEveryFieldIsThere() {
        RetRecord r = LibDataUtils.JsonStr2RetRecord("{\"errno\":1001,\"message\":\"ok\",\"statusCode\":200,\"data\":{\"a\":1}}");
        assertEquals(1001, r.getErrno());
        assertEquals("ok", r.getMessage());
        assertEquals(1, r.getData().optInt("a"));
        // A JSON null for data becomes an empty object of length 0, not a null field.
        assertEquals(0, LibDataUtils.JsonStr2RetRecord("{\"errno\":0,\"message\":\"x\",\"statusCode\":1,\"data\":null}").getData().length());
        // JsonStr2RetRecord returns null when data is missing, and also for plain text and for
        // null input.
        assertNull(LibDataUtils.JsonStr2RetRecord("{\"errno\":0,\"message\":\"x\",\"statusCode\":1}"));
        assertNull(LibDataUtils.JsonStr2RetRecord("Connection refused"));
        assertNull(LibDataUtils.JsonStr2RetRecord(null));
        // str2RetRecord is more lenient: the same reply without data still yields a record with an
        // empty data object.
        assertEquals(0, LibDataUtils.str2RetRecord("{\"errno\":0,\"message\":\"x\",\"statusCode\":1}").getData().length());
        assertNull(LibDataUtils.str2RetRecord(""));
        // When the third argument is a non-JSON string, the fourth goes under params. When it is a
        // map, the map goes under dataInfo and an unparsable fourth argument is ignored.
        assertEquals("{\"status\":true,\"message\":\"m\",\"params\":{}}", LibDataUtils.formatData(true, "m", "not json", "{}"));
        assertEquals("{\"status\":false,\"message\":\"m\",\"dataInfo\":{\"k\":\"v\"}}",
                LibDataUtils.formatData(false, "m", Collections.<Object, Object>singletonMap("k", "v"), "bad"));
    }

    @Test
    public void textAndNumberHelpers() throws Exception {
        // {1} is replaced by the first extra argument. With no extra arguments the placeholder
        // stays as written.
        assertEquals("http://h/index.html?code=t1", LibSysUtils.FormatString("http://h/index.html?code={1}", "t1"));
        assertEquals("a{1}", LibSysUtils.FormatString("a{1}"));
        // Trailing .00 is dropped, while non-zero cents such as .50 keep both digits.
        assertEquals("10", LibSysUtils.toSignMoney("10.00"));
        assertEquals("10.50", LibSysUtils.toSignMoney("10.50"));
        // A blank string counts as empty, just like null.
        assertTrue(LibSysUtils.isEmpty(" ") && LibSysUtils.isEmpty(null) && !LibSysUtils.isEmpty("a"));
        assertEquals(0, LibSysUtils.toInt(""));
        assertEquals(6.0f, LibSysUtils.toFloat("6.00"), 0);
        assertEquals("abc", LibSysUtils.getQueryString("http://h/p?code=abc&x=1", "code"));
        // A trailing parameter with no = does not disturb reading code.
        assertEquals("abc", LibSysUtils.getQueryString("http://h/p?code=abc&flag", "code"));
        assertEquals(0, LibSysUtils.toLong(new String("")));
        // Despite its name, the method's result equals the string's UTF-8 bytes, checked across
        // Greek, Cyrillic, CJK and ASCII characters.
        assertArrayEquals("Ωя中a".getBytes(UTF_8), LibSysUtils.getUTF8BytesFromGBKString("Ωя中a"));
        assertEquals("3.14", LibSysUtils.formatValue(3.14159f, 2));
        // The integer part is zero-padded to 3 digits and one decimal is kept: 5.3 becomes 005.3.
        assertEquals("005.3", LibSysUtils.formatValue(5.3f, 3, 1));
        // An empty string passes isNumber while "1a" fails. toBoolean accepts TRUE but not 1.
        assertTrue(LibSysUtils.isNumber("") && !LibSysUtils.isNumber("1a"));
        assertTrue(LibSysUtils.toBoolean("TRUE") && !LibSysUtils.toBoolean("1"));
        assertEquals(32, LibSysUtils.getInternalKey().length());
        // A nested object comes back as its JSON text, not as a map.
        assertEquals("{\"a\":1}", LibSysUtils.jsonToMap(new JSONObject("{\"o\":{\"a\":1}}")).get("o"));
    }

    @Test
    public void filesAreCopiedAndOnlyExistingOnesUpdated() throws Exception {
        File source = folder.newFile("a.txt");
        // Writes 6000 zero bytes. The copy must match that length exactly.
        Files.write(source.toPath(), new byte[6000]);
        File copy = new File(folder.getRoot(), "b.txt");
        LibFileUtils.copyFile(source, copy);
        assertEquals(6000, copy.length());
        File absent = new File(folder.getRoot(), "c.txt");
        // Updating a file that does not exist creates nothing.
        LibFileUtils.updateFileContent(absent, "x");
        assertFalse(absent.exists());
        LibFileUtils.createFile(absent.getPath(), "first");
        // createFile leaves an existing file alone, so "second" is never written and "first"
        // remains.
        LibFileUtils.createFile(absent, "second");
        assertEquals("first", new String(Files.readAllBytes(absent.toPath())));
        // updateFileContent replaces the whole content of an existing file.
        LibFileUtils.updateFileContent(absent, "third");
        assertEquals("third", new String(Files.readAllBytes(absent.toPath())));
        assertEquals("c.txt", LibFileUtils.getFileName(absent.getPath()));
    }
}
