/*
 * Keeps the server's list of events. XmlDataRequest fetches projects.xml, parses it and caches it,
 * then calls Updated. This class passes that outcome to its ProjectsDataHandler as an update or a
 * failure, and GetProjectsXml returns the last list that parsed.
 */
package com.norbera.common.XmlData;

import com.norbera.common.Manifest.ProjectsXml;

/**
 * The server's list of events (doc/clients/projects.xml).
 */
public class ProjectsData extends XmlDataRequest<ProjectsXml> {

    public interface ProjectsDataHandler {
        void ProjectsDataUpdate();
        void ProjectsDataUpdateFailed();
    }

    private final ProjectsDataHandler mHandler;

    public ProjectsData(ProjectsDataHandler handler) {
        super("projects.xml");
        mHandler = handler;
    }

    @Override
    ProjectsXml create(String path) {
        return new ProjectsXml(path);
    }

    @Override
    void Updated(boolean success) {
        // Success means the new answer parsed and is now in mXml. On failure mXml still holds the
        // previous list, or null if none has parsed yet.
        if (success) {
            mHandler.ProjectsDataUpdate();
        } else {
            mHandler.ProjectsDataUpdateFailed();
        }
    }

    // The last list that parsed, null before any.
    public ProjectsXml GetProjectsXml() {
        return mXml;
    }
}
