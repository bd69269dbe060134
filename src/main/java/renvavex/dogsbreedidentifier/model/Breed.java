package renvavex.dogsbreedidentifier.model;

import java.io.Serializable;

/**
 * A breed of the model's list: its position there and its English Wikipedia title.
 */
public class Breed implements Serializable {

    public int id;

    public String wikiTitle;

    public Breed(int id, String wikiTitle) {
        this.id = id;
        this.wikiTitle = wikiTitle;
    }
}
