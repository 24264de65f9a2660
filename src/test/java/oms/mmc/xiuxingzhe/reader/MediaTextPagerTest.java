/*
 * Tests TextPager, which breaks a UTF-8 text file into pages by byte offset. open writes the text
 * to a temp file, opens it at offset 0 and sets a 480 by 400 page, in that order. The tests walk
 * pages forward and back and check that every page start lies on a character boundary where the
 * page before ended. They also check jumps, first- and last-page detection, and the effect of a
 * larger font.
 */
package oms.mmc.xiuxingzhe.reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oms.mmc.xiuxingzhe.AppTestSupport;

import static org.junit.Assert.*;

/** The reader's text pager: page breaks over the UTF-8 bytes of a book. */
@RunWith(RobolectricTestRunner.class)
public class MediaTextPagerTest {

    private static TextPager open(String text) throws Exception {
        File file = File.createTempFile("book", ".txt", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        TextPager pager = new TextPager(RuntimeEnvironment.getApplication());
        pager.openFile(file.getPath(), 0);
        pager.setSize(480, 400);
        return pager;
    }

    /**
     * Records every page start going forward and again going back; reversed, the backward list
     * must equal the forward one, so prevPage finds the same breaks nextPage made.
     */
    @Test
    public void pagesFollowOnAndPageBackToTheSameStarts() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("第").append(i).append("行\n");
        }
        TextPager pager = open(text.toString());
        List<Integer> forward = new ArrayList<Integer>();
        forward.add(pager.getStartPosition());
        while (!pager.isLastPage()) {
            pager.nextPage();
            forward.add(pager.getStartPosition());
        }
        // More than two pages, so the walk covers middle pages as well as the ends.
        assertTrue(forward.size() > 2);
        List<Integer> back = new ArrayList<Integer>();
        back.add(pager.getStartPosition());
        while (!pager.isFirstPage()) {
            pager.prevPage();
            back.add(pager.getStartPosition());
        }
        Collections.reverse(back);
        assertEquals(forward, back);
        // prevPage on the first page stays at offset 0.
        pager.prevPage();
        assertEquals(0, pager.getStartPosition());
    }

    @Test
    public void eachPageStartsBetweenCharactersWhereThePageBeforeEnded() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            text.append(i).append("、");
            // "阿弥陀佛" is 4 characters of 3 UTF-8 bytes each, so paragraph i carries 84·i bytes of
            // it (i=1: 84, i=40: 3360). Later paragraphs wrap over many lines, putting some page
            // breaks mid-paragraph.
            for (int j = 0; j < i * 7; j++) {
                text.append("阿弥陀佛");
            }
            text.append("\n");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        TextPager pager = open(text.toString());
        int pages = 1;
        while (!pager.isLastPage()) {
            int before = pager.getStartPosition();
            pager.nextPage();
            pages++;
            int start = pager.getStartPosition();
            assertTrue(start > before);
            // the bytes before the page decode to the text before it, and the page goes on with
            // the text that follows (mid-paragraph where lines wrap, with real text measuring)
            String read = new String(Arrays.copyOf(bytes, start), StandardCharsets.UTF_8);
            assertTrue(text.toString().startsWith(read));
            // A newline left at the break is dropped before comparing, since the page's first line
            // begins after it.
            assertTrue(text.substring(read.length()).replaceFirst("^\n", "").startsWith(pager.getFirstLine()));
        }
        assertTrue(pages > 2);
        // getFileLength counts bytes, not characters.
        assertEquals(bytes.length, pager.getFileLength());
    }

    @Test
    public void jumpsLandOnACharacterAndKnowTheFirstAndLastPage() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("第").append(i).append("行\n");
        }
        TextPager pager = open(text.toString());
        // "第1行\n" takes bytes 0–2 for 第, 3 for 1, 4–6 for 行 and 7 for the newline.
        pager.jumpTo(5);
        // byte 5 is inside "行" (bytes 4 to 6): the page starts at the character
        assertEquals(4, pager.getStartPosition());
        assertEquals("行", pager.getFirstLine());
        // Two bytes before the end lies inside the last line, so the jump lands on the last page.
        pager.jumpTo(pager.getFileLength() - 2);
        assertTrue(pager.isLastPage());
        pager.jumpTo(0);
        assertTrue(pager.isFirstPage());
        assertFalse(pager.isLastPage());
        pager.nextPage();
        int second = pager.getStartPosition();
        // a bigger font keeps the place and fits less on the page
        pager.jumpTo(0);
        // Doubling the font keeps the start at 0, and the next page begins earlier than at the old
        // size.
        pager.setFontSize(pager.getFontSize() * 2);
        assertEquals(0, pager.getStartPosition());
        pager.nextPage();
        assertTrue(pager.getStartPosition() < second);
    }
}
