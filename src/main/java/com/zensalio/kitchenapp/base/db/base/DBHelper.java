/*
 * Owns the SQLite schema behind the OrmLite entities and hands out their DAOs. A fresh database
 * file gets 14 tables in onCreate. An existing file at a lower version goes through onUpgrade,
 * whose version checks are cumulative, so an old database passes through every later step in
 * order. onOpen turns off write-ahead logging on API 28 and above before the base class finishes
 * opening. Each DAO getter builds its DAO on the first call and caches it, returning null if
 * creation failed, and schema failures are rethrown as private runtime exceptions so that the open
 * itself fails.
 */
package com.zensalio.kitchenapp.base.db.base;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.base.shared.model.bo.Attachment;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowDetails;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowHotspot;
import com.zensalio.kitchenapp.base.shared.model.bo.Document;
import com.zensalio.kitchenapp.base.shared.model.bo.Feature;
import com.zensalio.kitchenapp.base.shared.model.bo.HotspotIcon;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategoryManyToMany;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeIngredient;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncVersion;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Database helper class used to manage the creation and upgrading of
 * the database. This class also provides the DAOs used by the
 * other classes.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Used by most log calls; the android SQLException branches of onCreate and onUpgrade log
     * under the full class name instead.
     */
    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Each DAO field stays null until its getter succeeds. After a failed getDao it remains null,
     * so the next call tries again.
     */
    private Dao<Product, Integer> mProductDao = null;
    private Dao<ProductCategory, Integer> mProductCategoryDao = null;
    private Dao<SyncVersion, Integer> mSyncVersionDao = null;
    private Dao<Recipe, Integer> mRecipeDao = null;
    private Dao<RecipeCategory, Integer> mRecipeCategoryDao = null;
    private Dao<RecipeIngredient, Integer> mRecipeIngredientDao = null;
    private Dao<RecipePreparationStep, Integer> mRecipePreparationStepDao = null;
    private Dao<RecipeCategoryManyToMany, Integer> mRecipeCategoryManyToManyDao = null;

    private Dao<Attachment, Integer> mAttachmentDao = null;
    private Dao<Document, Integer> mDocumentsDao = null;
    private Dao<CookNowDetails, Integer> mCookNowDetailsDao = null;
    private Dao<CookNowHotspot, Integer> mCookNowHotspotDao = null;
    private Dao<HotspotIcon, Integer> mHotspotIconDao = null;
    private Dao<Feature, Integer> mFeatureDao = null;

    /**
     * Version 5 is compared with the version stored in the file. A new file goes to onCreate, and
     * a file with a lower version goes to onUpgrade with that old number. The null argument
     * selects the default cursor factory.
     */
    public DBHelper(Context context, String databaseName) {
        // any time you make changes to your database objects, you may have to increase the database version
        super(context, databaseName, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Each table is created from its entity class's ORM mapping. SQLiteOpenHelper runs
            // onCreate inside a transaction, so a failure partway through rolls back the tables
            // already created.
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, ProductCategory.class);
            TableUtils.createTable(connectionSource, SyncVersion.class);
            TableUtils.createTable(connectionSource, Recipe.class);
            TableUtils.createTable(connectionSource, RecipeCategory.class);
            TableUtils.createTable(connectionSource, RecipeIngredient.class);
            TableUtils.createTable(connectionSource, RecipePreparationStep.class);
            TableUtils.createTable(connectionSource, RecipeCategoryManyToMany.class);
            TableUtils.createTable(connectionSource, Attachment.class);
            TableUtils.createTable(connectionSource, Feature.class);
            TableUtils.createTable(connectionSource, CookNowDetails.class);
            TableUtils.createTable(connectionSource, CookNowHotspot.class);
            TableUtils.createTable(connectionSource, HotspotIcon.class);
            TableUtils.createTable(connectionSource, Document.class);
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Can't create database", e);
            // Either exception fails the open, so the database is not marked created without its
            // tables.
            throw new OnCreateException();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "onCreate: ", e);
            throw new OnCreateException();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // WAL is disabled only from API 28; on older levels the journal mode is left as the
        // platform set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // ALTER statements from every step that applies are collected here and executed
            // together after the last check. The step 3 tables, by contrast, are created as soon
            // as that step is reached.
            List<String> allSql = new ArrayList<String>();
            // Step to schema 2 adds size and timestamp columns to four tables. Traced from version
            // 1: this step queues 16 statements, step 3 queues 10 and step 4 queues 1, so 27
            // ALTERs run after the six new tables exist.
            if (oldVersion < 2) {
                Log.d(this, "Upgrading DB from version " + oldVersion + " to version " + newVersion);
                allSql.add("alter table product add column 'manualSize' LONG");
                allSql.add("alter table product add column 'manualTimeStamp' LONG");
                allSql.add("alter table product add column 'warrantySize' LONG");
                allSql.add("alter table product add column 'warrantyTimeStamp' LONG");
                allSql.add("alter table product add column 'imageSize' LONG");
                allSql.add("alter table product add column 'imageTimeStamp' LONG");
                allSql.add("alter table product add column 'imageThumbSize' LONG");
                allSql.add("alter table product add column 'imageThumbTimeStamp' LONG");

                allSql.add("alter table product_category add column 'imageSize' LONG");
                allSql.add("alter table product_category add column 'imageTimeStamp' LONG");

                allSql.add("alter table recipe add column 'imageSize' LONG");
                allSql.add("alter table recipe add column 'imageTimeStamp' LONG");
                allSql.add("alter table recipe add column 'imageThumbSize' LONG");
                allSql.add("alter table recipe add column 'imageThumbTimeStamp' LONG");

                allSql.add("alter table recipe_category add column 'imageSize' LONG");
                allSql.add("alter table recipe_category add column 'imageTimeStamp' LONG");
            }
            // Step to schema 3 creates six tables that onCreate also builds. It then queues the
            // product columns that point at them and the media columns on preparation steps.
            if (oldVersion < 3) {
                Log.d(this, "Upgrading DB from version " + oldVersion + " to version " + newVersion);

                // A failure creating these tables fails the upgrade, so the version stays and the
                // upgrade is retried on the next open.
                try {
                    // These run immediately because the queued product columns below belong to the
                    // same step.
                    TableUtils.createTable(connectionSource, Attachment.class);
                    TableUtils.createTable(connectionSource, Feature.class);
                    TableUtils.createTable(connectionSource, CookNowDetails.class);
                    TableUtils.createTable(connectionSource, CookNowHotspot.class);
                    TableUtils.createTable(connectionSource, HotspotIcon.class);
                    TableUtils.createTable(connectionSource, Document.class);
                } catch (java.sql.SQLException e) {
                    Log.e(TAG, "onUpgrade: ", e);
                    throw new OnUpgradeException();
                }

                allSql.add("alter table product add column 'attachments' LONG");
                allSql.add("alter table product add column 'documents' LONG");
                allSql.add("alter table product add column 'cookNowDetails_id' LONG");

                allSql.add("alter table recipe_preparation_step add column 'videoURL' LONG");
                allSql.add("alter table recipe_preparation_step add column 'imageURL' LONG");
                allSql.add("alter table recipe_preparation_step add column 'imageURLSize' LONG");
                allSql.add("alter table recipe_preparation_step add column 'mediaTimeStamp' LONG");
                allSql.add("alter table recipe_preparation_step add column 'imageURLTimeStamp' LONG");
                allSql.add("alter table recipe_preparation_step add column 'videoURLSize' LONG");
                allSql.add("alter table recipe_preparation_step add column 'videoURLTimeStamp' LONG");
            }
            // Step to schema 4 adds one column. No step matches version 4, so an upgrade from 4 to
            // 5 runs no statements.
            if (oldVersion < 4) {
                allSql.add("alter table product add column 'shortDescription' TEXT");
            }
            // execSQL throws android SQLException on any failing statement, for example a column
            // that already exists. Statements already run are undone together with the rest of the
            // upgrade transaction.
            for (String sql : allSql) {
                db.execSQL(sql);
            }
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "exception during onUpgrade", e);
            throw new OnUpgradeException();
        }
    }

    /**
     * Carries a fixed message and no cause, so the log call made before each throw is the only
     * record of the underlying error.
     */
    private static class OnCreateException extends RuntimeException {
        @Override
        public String getMessage() {
            return "error during onCreate()";
        }
    }

    /**
     * Like OnCreateException: a fixed message with no cause, thrown from either catch branch of
     * onUpgrade.
     */
    private static class OnUpgradeException extends RuntimeException {
        @Override
        public String getMessage() {
            return "error during onUpgrade()";
        }
    }

    /**
     * Callers must handle a null return, which happens whenever getDao throws; the failure is only
     * logged.
     */
    public Dao<Product, Integer> getProductDao() {
        if (null == mProductDao) {
            try {
                mProductDao = getDao(Product.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getProductDao: ", e);
            }
        }
        return mProductDao;
    }

    /**
     * Backs the product_category table, which gained image columns in the step to schema 2.
     */
    public Dao<ProductCategory, Integer> getProductCategoryDao() {
        if (null == mProductCategoryDao) {
            try {
                mProductCategoryDao = getDao(ProductCategory.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getProductCategoryDao: ", e);
            }
        }
        return mProductCategoryDao;
    }

    /**
     * The SyncVersion table is created only in onCreate; no upgrade step adds or alters it.
     */
    public Dao<SyncVersion, Integer> getSyncVersionDao() {
        if (null == mSyncVersionDao) {
            try {
                mSyncVersionDao = getDao(SyncVersion.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getSyncVersionDao: ", e);
            }
        }
        return mSyncVersionDao;
    }


    /**
     * Backs the recipe table, which gained image and thumbnail columns in the step to schema 2.
     */
    public Dao<Recipe, Integer> getRecipeDao() {
        if (null == mRecipeDao) {
            try {
                mRecipeDao = getDao(Recipe.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getRecipeDao: ", e);
            }
        }
        return mRecipeDao;
    }

    /**
     * Backs the recipe_category table, which gained image columns in the step to schema 2.
     */
    public Dao<RecipeCategory, Integer> getRecipeCategoryDao() {
        if (null == mRecipeCategoryDao) {
            try {
                mRecipeCategoryDao = getDao(RecipeCategory.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getRecipeCategoryDao: ", e);
            }
        }
        return mRecipeCategoryDao;
    }

    /**
     * No upgrade step touches this entity's table.
     */
    public Dao<RecipeIngredient, Integer> getRecipeIngredientDao() {
        if (null == mRecipeIngredientDao) {
            try {
                mRecipeIngredientDao = getDao(RecipeIngredient.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getRecipeIngredientDao: ", e);
            }
        }
        return mRecipeIngredientDao;
    }

    /**
     * Backs the recipe_preparation_step table, which gained its media columns in the step to
     * schema 3.
     */
    public Dao<RecipePreparationStep, Integer> getRecipePreparationStepDao() {
        if (null == mRecipePreparationStepDao) {
            try {
                mRecipePreparationStepDao = getDao(RecipePreparationStep.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getRecipePreparationStepDao: ", e);
            }
        }
        return mRecipePreparationStepDao;
    }

    /**
     * Backs the link table between recipes and categories, which is created only in onCreate.
     */
    public Dao<RecipeCategoryManyToMany, Integer> getRecipeCategoryManyToManyDao() {
        if (null == mRecipeCategoryManyToManyDao) {
            try {
                mRecipeCategoryManyToManyDao = getDao(RecipeCategoryManyToMany.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getRecipeCategoryManyToManyDao: ", e);
            }
        }
        return mRecipeCategoryManyToManyDao;
    }

    /**
     * This table exists only after onCreate or the step to schema 3. The same holds for the
     * document, cook-now detail, hotspot, hotspot icon and feature tables.
     */
    public Dao<Attachment, Integer> getAttachmentDao() {
        if (null == mAttachmentDao) {
            try {
                mAttachmentDao = getDao(Attachment.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getAttachmentDao: ", e);
            }
        }
        return mAttachmentDao;
    }


    /**
     * Returns the cached DAO for Document, or null if getDao failed; a later call retries.
     */
    public Dao<Document, Integer> getDocumentsDao() {
        if (null == mDocumentsDao) {
            try {
                mDocumentsDao = getDao(Document.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getDocumentsDao: ", e);
            }
        }
        return mDocumentsDao;
    }

    /**
     * Backs the table that products reference through the cookNowDetails_id column added in the
     * step to schema 3.
     */
    public Dao<CookNowDetails, Integer> getCookNowDetailsDao() {
        if (null == mCookNowDetailsDao) {
            try {
                mCookNowDetailsDao = getDao(CookNowDetails.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getCookNowDetailsDao: ", e);
            }
        }
        return mCookNowDetailsDao;
    }

    /**
     * Created lazily like the others; a null result means getDao threw and the error was logged.
     */
    public Dao<CookNowHotspot, Integer> getCookNowHotspotDao() {
        if (null == mCookNowHotspotDao) {
            try {
                mCookNowHotspotDao = getDao(CookNowHotspot.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getCookNowHotspotDao: ", e);
            }
        }
        return mCookNowHotspotDao;
    }

    /**
     * Returns the cached DAO for HotspotIcon, retrying creation on each call until one succeeds.
     */
    public Dao<HotspotIcon, Integer> getHotspotIconDao() {
        if (null == mHotspotIconDao) {
            try {
                mHotspotIconDao = getDao(HotspotIcon.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getHotspotIconDao: ", e);
            }
        }
        return mHotspotIconDao;
    }

    /**
     * Returns the cached DAO for Feature, or null if its creation failed.
     */
    public Dao<Feature, Integer> getFeaturesDao() {
        if (null == mFeatureDao) {
            try {
                mFeatureDao = getDao(Feature.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getFeaturesDao: ", e);
            }
        }
        return mFeatureDao;
    }
}
