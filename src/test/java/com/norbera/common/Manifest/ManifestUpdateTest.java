package com.norbera.common.Manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryManager;
import com.norbera.common.Journal.JournalActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.QRScanTest;
import com.norbera.common.SystemStatusManager;
import com.norbera.common.Utils.FilesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The event package: bundled install on first start, updates from the content server and their downloads. */
@RunWith(RobolectricTestRunner.class)
public class ManifestUpdateTest {
    private static final String UPDATE = "Data update available - tap here";
    public final List<String> status = new CopyOnWriteArrayList<>();
    private String confid;
    private File dir;
    private int port;

    @Subscribe
    public void onStatus(SystemStatusManager.SystemStatusBroadcastEvent e) {
        status.add(e.message);
    }

    @Before
    public void start() throws Exception {
        QRScanTest.startApp();
        confid = App.data().getCurrentConfid();
        dir = new File(FilesUtil.getDir());
        port = new URL(App.data().getDefine("ROOT_DOMAIN")).getPort();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        stubs.ContentServer.stop();
    }

    /** Runs the update handler's thread as far as its clock reaches: its first attempt comes 15 s after start. */
    private static void runUpdater(int seconds) {
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().getName().equals("ManifestUpdateHandler") && l.getThread().isAlive()) {
                shadowOf(l).idleFor(Duration.ofSeconds(seconds));
                return;
            }
        }
        throw new AssertionError("no ManifestUpdateHandler thread");
    }

    private boolean has(String name) {
        return new File(dir, name).exists();
    }

    @Test
    public void firstStartInstallsTheBundledPackageAndItsJournalIssue() {
        assertEquals("1", App.getManifest().getManifestVersion());
        assertEquals("SFN18", App.getManifest().getDefinesXml().getDefine("EP_PROJECT_NAME"));
        assertEquals("http://127.0.0.1:" + port + "/", App.getManifest().getDefinesXml().getDefine("ROOT_DOMAIN"));
        assertTrue(has("course_1.jet") && has("hall_a.png"));

        Intent i = NorbeRaLaunchFactory.CreateIntent(App.getAppContext(), "urn:norbera:all:journal:list:", null);
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class, i).setup().get();
        assertEquals(1, journal.NumDefinesExpListViewGroupItems());
        assertEquals(1, journal.NumDefinesExpListViewItems(0));
    }

    @Test
    public void updateInstallsTheNewerPackageThenFetchesMapsImagesAlertAndAd() throws Exception {
        stubs.ContentServer.start(port, new File("target/server"));
        runUpdater(15);
        assertTrue(has("package_2.zip") && has("course_2.jet"));
        assertEquals(2, ManifestParser.parseManifestLocalForVersion(confid));
        assertEquals(2, App.getManifestManager().getUpdateVersion());
        assertTrue(status.toString(), status.get(status.size() - 1).contains(UPDATE));

        DownloadLibraryManager libs = App.data().getDownloadLibraryManager();
        for (int n = 0; n < 200 && !(libs.allLibrariesLocal(confid) && has("alert.zip") && has("ad.xml")); n++) {
            Thread.sleep(50);
        }
        assertEquals(2, libs.getEventImageLibrary(confid).GetNumLocalItems());
        assertEquals(2, libs.getStaticImageLibrary(confid).GetNumLocalItems());
        assertTrue(has("alert.zip") && has("ad.xml"));
    }

    @Test
    public void unreachableServerOrIncompletePackageKeepsTheInstalledData() throws Exception {
        runUpdater(15);
        assertFalse(has("package_2.zip"));

        // The next poll, one interval later, finds a package whose manifest lists a file it lacks.
        File root = Files.createTempDirectory("server").toFile();
        File event = new File(root, "doc/clients/SampleOrg/SFN18");
        event.mkdirs();
        byte[] manifest = "<manifest version=\"2\" appversion=\"8.3.1\" interval=\"300\"><item src=\"course_2.jet\"/></manifest>".getBytes();
        Files.write(new File(event, "manifest.xml").toPath(), manifest);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(event, "package_2.zip")))) {
            zip.putNextEntry(new ZipEntry("manifest.xml"));
            zip.write(manifest);
        }
        stubs.ContentServer.start(port, root);
        runUpdater(300);
        assertTrue(has("package_2.zip"));
        assertEquals(1, ManifestParser.parseManifestLocalForVersion(confid));
        assertEquals(-1, App.getManifestManager().getUpdateVersion());
        assertTrue(App.getManifestManager().manifestUpdateError());
        assertFalse(status.toString(), status.toString().contains(UPDATE));
    }
}
