package com.norbera.common.Journal;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The journal of the current event: its issues are the issue_<vol>_<issue>.xml files of the event
 * folder (root Issue with vol, issue, title, date, desc). LoadIssue puts an issue's items into the
 * mediaext table through IssueXmlData.
 */
public class JournalManager {
    private static final String TAG = "JournalManager";

    public static class Issue {
        public int vol, issue;
        public String title, date, desc, path;
    }

    private final IssueXmlData.IssueXmlDataHandler handler;

    public JournalManager(IssueXmlData.IssueXmlDataHandler h) {
        handler = h;
    }

    // Issues ordered by volume, then issue number.
    public ArrayList<Issue> GetIssues() {
        ArrayList<Issue> issues = new ArrayList<Issue>();
        File[] files = new File(FilesUtil.getDir()).listFiles();
        if (files == null)
            return issues;
        for (File f : files) {
            if (!f.getName().matches("issue_\\d+_\\d+\\.xml"))
                continue;
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
                Issue is = new Issue();
                is.vol = Integer.parseInt(root.getAttribute("vol"));
                is.issue = Integer.parseInt(root.getAttribute("issue"));
                is.title = root.getAttribute("title");
                is.date = root.getAttribute("date");
                is.desc = root.getAttribute("desc");
                is.path = f.getAbsolutePath();
                issues.add(is);
            } catch (Exception e) {
                LogUtil.e(TAG, "Bad issue " + f + ": " + e.getLocalizedMessage());
            }
        }
        Collections.sort(issues, new Comparator<Issue>() {
            public int compare(Issue a, Issue b) {
                return a.vol != b.vol ? a.vol - b.vol : a.issue - b.issue;
            }
        });
        return issues;
    }

    private Issue Find(int vol, int issue) {
        for (Issue is : GetIssues())
            if (is.vol == vol && is.issue == issue)
                return is;
        return null;
    }

    // key: "<vol>_<issue>", as the icon of the issue's mediaext items holds it.
    public boolean FindIssue(String key, int[] vol, int[] issue) {
        for (Issue is : GetIssues()) {
            if (key.equals(is.vol + "_" + is.issue)) {
                vol[0] = is.vol;
                issue[0] = is.issue;
                return true;
            }
        }
        return false;
    }

    // link: the issue file, which is also the url of its items in mediaext.
    public boolean GetIssue(int vol, int issue, String[] link, String[] title, String[] desc) {
        Issue is = Find(vol, issue);
        if (is == null)
            return false;
        link[0] = is.path;
        title[0] = is.title;
        desc[0] = is.desc;
        return true;
    }

    // Imports the issue's new items into mediaext; h (or the manager's handler) hears when done.
    public boolean LoadIssue(int vol, int issue, IssueXmlData.IssueXmlDataHandler h) {
        Issue is = Find(vol, issue);
        if (is == null)
            return false;
        final String path = is.path;
        DownloadLibraryItem item = new DownloadLibraryItem(App.data().getDownloadLibraryManager().getImageLibrary(), path) {
            @Override
            public String GetFilePath() {
                return path;
            }
        };
        return new IssueXmlData(h != null ? h : handler).ProcessXmlData(item);
    }
}
