package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;

import org.junit.Test;

import java.io.File;

public class LoginJobTest extends AppTestBase {
    @Test
    public void loginDownloadsTheShopAndOpensTheTables() {
        Activity tables = login("admin", "admin");
        assertTrue(tables instanceof RestaurantList);
        assertTrue(new File(app.getFilesDir(), "restaurant.txt").exists());
        assertEquals("admin", new UserSessionManager(app).getUserName());
    }
}
