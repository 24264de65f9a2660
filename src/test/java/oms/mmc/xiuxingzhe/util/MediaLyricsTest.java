package oms.mmc.xiuxingzhe.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.LrcContent;

import static org.junit.Assert.*;

/** The lyric parser the player reads an .lrc with. */
public class MediaLyricsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void linesAreTimedSortedAndRepeatedPerTag() throws Exception {
        File lrc = new File(dir.newFolder("a", "b"), "心经.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            out.write(("[ti:心经]\n[00:03.50]观自在菩萨\n[00:01.00][00:05.00]行深般若波罗蜜多时\n[00:07.00]\n"
                    + "[01:23.45]照见五蕴皆空\n").getBytes("UTF-8"));
        }
        LrcParser parser = new LrcParser(false);
        // found by name anywhere below the lyrics folder
        assertTrue(parser.findLrcFile(dir.getRoot().getPath(), "心经.lrc"));
        List<String> lines = new ArrayList<String>();
        for (LrcContent line : parser.getLrcList()) {
            lines.add(line.getLrcSize() + " " + line.getLrcName());
        }
        // a tag without text and a header without a time give no line
        assertEquals("[1000 行深般若波罗蜜多时, 3500 观自在菩萨, 5000 行深般若波罗蜜多时, 83450 照见五蕴皆空]", lines.toString());

        assertFalse(new LrcParser(false).findLrcFile(dir.getRoot().getPath(), "大悲咒.lrc"));
        assertFalse(new LrcParser(false).findLrcFile(new File(dir.getRoot(), "none").getPath(), "心经.lrc"));
    }
}
