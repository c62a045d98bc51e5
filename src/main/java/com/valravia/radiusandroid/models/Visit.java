package com.valravia.radiusandroid.models;

/**
 * A showing: started on the server from the agent's location, ended by the agent.
 */
public class Visit {

    private int id;
    private int userId;
    private String endedAt;

    public int getId() { return id; }
}
