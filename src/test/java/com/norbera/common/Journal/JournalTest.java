/*
 * Drives the journal screens through the launch factory and checks the sample issue they read.
 * sampleIssue() starts the app and copies sample/issue_1_1.xml into the app's file directory,
 * replacing any earlier copy, before each test builds its activities. The issue screen fills its
 * list off the main thread, so both issue tests poll until two groups appear, sleeping and idling
 * the main looper in turn. find() locates views inside a built activity. The last test runs the
 * issue file through schema validation before and after editing it.
 */
package com.norbera.common.Journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.IntHtmlViewActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.FilesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    public void journalListsTheIssuesAndAnIssueUrnImportsAndListsItsArticles() throws Exception {
        sampleIssue();
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:journal::"));
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The first child row of the first group is built with no view to reuse and no parent; its
        // first child holds the issue label.
        View row = journal.GetExpListViewAdapter().getChildView(0, 0, true, null, null);
        assertEquals("Sample Journal, Volume 1 Issue 1", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());

        assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:issue:volissue:1|1"));
        IssueActivity act = Robolectric.buildActivity(IssueActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // At most 50 rounds of a 50 ms sleep plus 200 ms of main-looper time, stopping as soon as
        // two groups are listed.
        for (int n = 0; n < 50 && act.NumDefinesExpListViewGroupItems() < 2; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(2, act.NumDefinesExpListViewGroupItems());
        // The first group lists two articles.
        assertEquals(2, act.NumDefinesExpListViewItems(0));

        // a journal article of the course (mediaext, icon "1_1") opens through its issue
        assertTrue(NorbeRaLaunchFactory.LaunchDetailActivity(home, "mediaext", "6001", (Bundle) null));
        assertEquals(IntHtmlViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static View find(View v, java.util.function.Predicate<View> p) {
        // Depth-first: the loop descends only while v itself fails the predicate and returns the
        // first match among the children in order; a leaf that does not match yields null.
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return p.test(v) ? v : null;
    }

    @Test
    public void anArticleOpensUnderItsTitleWithItsPageAndTheIssueReopensExpanded() throws Exception {
        sampleIssue();
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        Intent issueIntent = NorbeRaLaunchFactory.CreateIssueIntent(home, 1, 1);
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, issueIntent).setup().get();
        for (int n = 0; n < 50 && issue.NumDefinesExpListViewGroupItems() < 2; n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ExpandableListView list = (ExpandableListView) find(issue.getWindow().getDecorView(), v -> v instanceof ExpandableListView);
        // Flat position 0 is the first group's header, so position 1 is its first child only while
        // that group is expanded.
        list.performItemClick(null, 1, 0); // the first article, under the first group's title
        IntHtmlViewActivity article = Robolectric.buildActivity(IntHtmlViewActivity.class, shadowOf(issue).getNextStartedActivity()).setup().get();
        View root = article.getWindow().getDecorView();
        assertNotNull(find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Synaptic Timing in Cortical Circuits")));
        // The article's WebView must last have been asked to load this page of the event.
        assertEquals("http://127.0.0.1:18765/doc/clients/SampleOrg/SFN18/journal/synaptic-timing.html",
                shadowOf((WebView) find(root, v -> v instanceof WebView)).getLastLoadedUrl());

        // A new activity built from the same intent opens with both groups expanded, so the
        // expanded state outlives the first instance.
        issue = Robolectric.buildActivity(IssueActivity.class, issueIntent).setup().get();
        list = (ExpandableListView) find(issue.getWindow().getDecorView(), v -> v instanceof ExpandableListView);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
    }

    @Test
    public void validationRejectsAnItemWithoutSource() throws Exception {
        File f = sampleIssue();
        assertTrue(XsdValidation.ValidateIssue(f.getPath()));
        // Removing the first src attribute leaves one item without its source, which the schema
        // must reject.
        String bad = new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceFirst(" src=\"[^\"]*\"", "");
        Files.write(f.toPath(), bad.getBytes("UTF-8"));
        assertFalse(XsdValidation.ValidateIssue(f.getPath()));
    }
}
