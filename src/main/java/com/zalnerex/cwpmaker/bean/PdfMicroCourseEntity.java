package com.zalnerex.cwpmaker.bean;

import com.google.gson.JsonObject;

/**
 * A PDF course: the course entity plus its PDF, kept under the section's "pdf" folder by the file
 * name pdfPath when isLocal. serialize() writes both, under their field names, so that the entity
 * read back from the .tcwe with Gson finds its PDF again.
 */
public class PdfMicroCourseEntity extends MicroCourseEntity {

    private boolean isLocal;

    private String pdfPath;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    @Override
    public JsonObject serialize() {
        JsonObject object = super.serialize();
        object.addProperty("pdfPath", pdfPath);
        object.addProperty("isLocal", isLocal);
        return object;
    }
}
