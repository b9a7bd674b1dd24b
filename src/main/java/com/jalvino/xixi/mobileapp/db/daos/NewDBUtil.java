/*
 * Loads every region from the raw city resource into a list when constructed. It then answers
 * lookups by level, by parent id and by id, using linear scans in file order. Each list query
 * builds a new list, so callers may change the results without touching the loaded data. A read
 * failure is logged, and the regions read before it stay available.
 */
package com.jalvino.xixi.mobileapp.db.daos;

import android.content.Context;

import com.jalvino.xixi.mobileapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地省市区数据
 *
 * The regions ship in res/raw/city.csv, one "id,pid,level,name" line each after a header line,
 * parents before their children. They are read once per instance, in file order.
 */
public class NewDBUtil {

    private List<City> mCities = new ArrayList<City>();

    public NewDBUtil(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.city), "UTF-8"));
            // Skips the header line; a file holding only a header leaves the list empty.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                // Lines without exactly four comma-separated fields are skipped, so a name that
                // contains a comma drops that region.
                if (fields.length == 4) {
                    mCities.add(new City(Long.valueOf(fields[0]), Long.valueOf(fields[1]),
                            Integer.valueOf(fields[2]), fields[3]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按级别查询：0省，1市，2区县
     */
    public List<City> getCitiesByLevel(int level) {
        List<City> result = new ArrayList<City>();
        for (City city : mCities) {
            // getLevel unboxes the Integer before comparing, so this compares values, not
            // references.
            if (city.getLevel() == level) {
                result.add(city);
            }
        }
        return result;
    }

    /**
     * 查询下一级地区
     */
    public List<City> getCitiesByPid(int parentId) {
        List<City> result = new ArrayList<City>();
        for (City city : mCities) {
            // The Long pid is unboxed and compared numerically with the int, so a province query
            // passes 0.
            if (city.getPid() == parentId) {
                result.add(city);
            }
        }
        return result;
    }

    /**
     * 按id查询，找不到时返回null
     */
    public City getCity(int id) {
        for (City city : mCities) {
            if (city.getId() == id) {
                return city;
            }
        }
        return null;
    }
}
