/*
 * Holds one celebrity's id, name and image reference as strings and its movie and series counts as
 * ints, each behind a plain getter and setter with no checks. Unset strings stay null and unset
 * counts stay 0.
 */
package com.example.item;

/**
 * Plain holder for one celebrity's fields.
 */
public class ItemActor {
    private String actorId;
    private String actorName;
    private String actorImage;
    private int actorMovies;
    private int actorSeries;

    public String getActorId() {return actorId;}
    public void setActorId(String actorId) {this.actorId = actorId;}

    public String getActorName() {return actorName;}
    public void setActorName(String actorName) {this.actorName = actorName;}

    public String getActorImage() {return actorImage;}
    public void setActorImage(String actorImage) {this.actorImage = actorImage;}

    public int getActorMovies() {return actorMovies;}
    public void setActorMovies(int actorMovies) {this.actorMovies = actorMovies;}

    public int getActorSeries() {return actorSeries;}
    public void setActorSeries(int actorSeries) {this.actorSeries = actorSeries;}
}
