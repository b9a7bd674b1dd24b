package com.jalvino.xixi.mobileapp.db.daos;

/**
 * 省、市、区县地区实体
 *
 * level 0 is a province, 1 a city and 2 a county or district; pid is the id of the region it
 * belongs to (0 for provinces). Ids are the national administrative division codes.
 */
public class City {

    private Long id;
    private Long pid;
    private Integer level;
    private String name;

    public City(Long id, Long pid, Integer level, String name) {
        this.id = id;
        this.pid = pid;
        this.level = level;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public Long getPid() {
        return pid;
    }

    public Integer getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
