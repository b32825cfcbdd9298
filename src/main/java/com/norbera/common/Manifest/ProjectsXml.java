package com.norbera.common.Manifest;

/**
 * The server's event list: {@code <clients><projects><project confid="" .../>...</projects></clients>}.
 */
public class ProjectsXml extends ManifestItem {

    public ProjectsXml(String path) {
        super(path);
    }

    public String GetProjectAppName(int index) { return GetSubAttribute(0, index, "appname"); }
    public String GetProjectStart(int index) { return GetSubAttribute(0, index, "start"); }
    public String GetProjectStop(int index) { return GetSubAttribute(0, index, "stop"); }
    public String GetProjectConfid(int index) { return GetSubAttribute(0, index, "confid"); }
    public String GetProjectPath(int index) { return GetSubAttribute(0, index, "path"); }
    public String GetProjectOrg(int index) { return GetSubAttribute(0, index, "org"); }
    public String GetProjectMasterState(int index) { return GetSubAttribute(0, index, "masterstate"); }
    public String GetProjectVersion(int index) { return GetSubAttribute(0, index, "version"); }
    public String GetProjectActive(int index) { return GetSubAttribute(0, index, "active"); }
    public String GetProjectHidden(int index) { return GetSubAttribute(0, index, "hidden"); }
    public String GetProjectExpress(int index) { return GetSubAttribute(0, index, "express"); }
    public String GetProjectEvent(int index) { return GetSubAttribute(0, index, "event"); }
}
