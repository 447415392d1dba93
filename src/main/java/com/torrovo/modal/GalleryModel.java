/*
 * Plain holder of strings for one picture, filled field by field through its setters after the
 * no-argument constructor; GalleryAdaptor reads ImageName as the caption and ImageUrl as the
 * address Glide loads.
 */
package com.torrovo.modal;

/*

One picture of the gallery, achievements or activities lists

*/
public class GalleryModel {

    /**
     * All six fields start null and the setters store values as given, with no checks, so a getter
     * returns null until its setter runs.
     */
    private String ImageName, ImageUrl, ImageId, Created_date, TagedStudent, Students;

    public GalleryModel() {
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String imageId) {
        ImageId = imageId;
    }

    public String getCreated_date() {
        return Created_date;
    }

    public void setCreated_date(String created_date) {
        Created_date = created_date;
    }

    public String getTagedStudent() {
        return TagedStudent;
    }

    public void setTagedStudent(String tagedStudent) {
        TagedStudent = tagedStudent;
    }

    public String getStudents() {
        return Students;
    }

    public void setStudents(String students) {
        Students = students;
    }
}
