package com.norbera.common.Journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    private File sampleIssue() throws Exception {
        com.norbera.common.QRScanTest.startApp();
        File f = new File(FilesUtil.getDir(), "issue_1_1.xml");
        Files.copy(new File("sample/issue_1_1.xml").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    @Test
    public void issueUrnImportsAndListsTheIssueArticles() throws Exception {
        sampleIssue();
        JournalManager jm = App.data().getJournalManager(null);
        int[] vol = new int[1], issue = new int[1];
        assertTrue(jm.FindIssue("1|1", vol, issue));
        assertEquals(1, jm.GetIssues().size());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), IssueActivity.class);
        i.putExtra("vol", 1);
        i.putExtra("issue", 1);
        IssueActivity act = Robolectric.buildActivity(IssueActivity.class, i).setup().get();
        for (int n = 0; n < 50 && act.NumDefinesExpListViewGroupItems() < 2; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(2, act.NumDefinesExpListViewGroupItems());
        assertEquals(2, act.NumDefinesExpListViewItems(0));
    }

    @Test
    public void validationRejectsAnItemWithoutSource() throws Exception {
        File f = sampleIssue();
        assertTrue(XsdValidation.ValidateIssue(f.getPath()));
        String bad = new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceFirst(" src=\"[^\"]*\"", "");
        Files.write(f.toPath(), bad.getBytes("UTF-8"));
        assertFalse(XsdValidation.ValidateIssue(f.getPath()));
    }
}
