/*
 * Wraps a DBHelper over one database file and runs the app's ORMLite queries and writes through
 * its DAOs. A static main instance is set by init and read through getInstance. For a sync,
 * createTempInstance copies the main file to a temporary file, and a caller can open a DBManager
 * over the name handed to the listener. persistTempInstance then closes the main instance, moves
 * the temporary file into the main file's place and builds a new main instance. Sync writes match
 * each incoming object to the stored row with the same natural key and locale by copying that
 * row's id before createOrUpdate, and multi-row writes run in one transaction.
 */
package com.zensalio.kitchenapp.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.base.db.base.DBHelper;
import com.zensalio.kitchenapp.base.shared.model.bo.Attachment;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowDetails;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowHotspot;
import com.zensalio.kitchenapp.base.shared.model.bo.Document;
import com.zensalio.kitchenapp.base.shared.model.bo.HotspotIcon;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategoryManyToMany;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeIngredient;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries and writes of the app database. The main instance serves the screens. A sync works on
 * a temporary copy of the main database file, which then either replaces the main one
 * (persistTempInstance) or is thrown away (clearTempInstance).
 */
public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();
    private static final String MAIN_DB = "kitchen.db";
    private static final String TEMP_DB = "kitchen_temp.db";

    /**
     * Null until init. persistTempInstance replaces it, so a reference kept from before then
     * points at a closed helper.
     */
    private static DBManager sInstance;

    private final DBHelper mHelper;

    /**
     * Both callbacks receive the temporary database name.
     */
    public interface onInitTempDatabaseListener {
        void onInitError(Context context, String dbName, Exception e);

        void onInitCompleted(Context context, String dbName);
    }

    /**
     * Uses the application context, so the helper holds no activity.
     */
    public DBManager(Context context, String dbName) {
        mHelper = new DBHelper(context.getApplicationContext(), dbName);
    }

    /**
     * Only the first call builds the instance; later calls change nothing.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new DBManager(context, MAIN_DB);
        }
    }

    public static synchronized DBManager getInstance() {
        return sInstance;
    }

    /**
     * Copies the main database to the temporary one, then calls the listener on this thread.
     */
    public static void createTempInstance(Context context, onInitTempDatabaseListener listener) {
        try {
            // The class lock keeps the persist and clear methods from running during the copy. If
            // init was never called, the resulting exception goes to onInitError.
            synchronized (DBManager.class) {
                // Opening creates the main database on first use, so there is always a file to copy.
                sInstance.mHelper.getWritableDatabase();
                File temp = context.getDatabasePath(TEMP_DB);
                // Removes any earlier temporary file, along with its SQLite journal files, before
                // the copy.
                SQLiteDatabase.deleteDatabase(temp);
                copyFile(context.getDatabasePath(MAIN_DB), temp);
            }
        } catch (Exception e) {
            listener.onInitError(context, TEMP_DB, e);
            return;
        }
        // Called outside the try, so an exception thrown by the listener is not reported as an
        // init error.
        listener.onInitCompleted(context, TEMP_DB);
    }

    /**
     * The temporary database becomes the main one; getInstance() then returns an instance over it.
     */
    public static synchronized void persistTempInstance(Context context) {
        File temp = context.getDatabasePath(TEMP_DB);
        // Nothing to do when no temporary copy exists, for example after clearTempInstance.
        if (!temp.exists()) {
            return;
        }
        if (sInstance != null) {
            // The main helper is closed before its file is deleted.
            sInstance.freeResources();
        }
        File main = context.getDatabasePath(MAIN_DB);
        SQLiteDatabase.deleteDatabase(main);
        try {
            // If the rename fails, the file is copied instead.
            if (!temp.renameTo(main)) {
                copyFile(temp, main);
            }
        } catch (IOException e) {
            // A failed copy is only logged; a new instance is still built below over the main
            // path.
            Log.e(TAG, "persistTempInstance: ", e);
        }
        // Deletes the temporary file and its journals whether the rename or the copy was used.
        SQLiteDatabase.deleteDatabase(temp);
        sInstance = new DBManager(context, MAIN_DB);
    }

    public static synchronized void clearTempInstance(Context context) {
        SQLiteDatabase.deleteDatabase(context.getDatabasePath(TEMP_DB));
    }

    /**
     * Overwrites the target. try-with-resources closes both streams even when a read or write
     * throws.
     */
    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    public void freeResources() {
        mHelper.close();
    }

    // region PRODUCT

    public Product getProductById(String categoryId, String productId, String locale) throws SQLException {
        // A null argument matches rows where that column is null (see whereEq).
        return whereEq(mHelper.getProductDao().queryBuilder(), "categoryId", categoryId, "productId", productId, "locale", locale).queryForFirst();
    }

    public ProductCategory getProductCategoryById(String categoryId, String locale) throws SQLException {
        return whereEq(mHelper.getProductCategoryDao().queryBuilder(), "categoryId", categoryId, "locale", locale).queryForFirst();
    }

    /**
     * Creates or updates the row of the same categoryId and locale.
     */
    public void persistProductCategory(ProductCategory category) throws SQLException {
        // Copying the stored id makes createOrUpdate update that row instead of adding a second
        // one.
        ProductCategory old = getProductCategoryById(category.getCategoryId(), category.getLocale());
        if (old != null) {
            category.setId(old.getId());
        }
        mHelper.getProductCategoryDao().createOrUpdate(category);
    }

    /**
     * Creates or updates the row of the same category, productId and locale. Cook now details,
     * attachments and documents that do not come from the database replace the stored ones.
     */
    public void persistProduct(final Product product) throws SQLException {
        // Every step shares one transaction, so a failure rolls back the details, the product and
        // its lists together.
        TransactionManager.callInTransaction(mHelper.getConnectionSource(), () -> {
            Product old = getProductById(product.getCategoryId(), product.getProductId(), product.getLocale());
            if (old != null) {
                product.setId(old.getId());
            }
            // 0 when there is no stored product or it has no details. Id 0 is taken as no row
            // throughout this class.
            int oldDetailsId = old != null && old.getCookNowDetails() != null ? old.getCookNowDetails().getId() : 0;
            CookNowDetails details = product.getCookNowDetails();
            // Details with id 0 are new. They are created, with their hotspots and icons, before
            // the product row that refers to them.
            if (details != null && details.getId() == 0) {
                createCookNowDetails(details);
            }
            // The old details are removed when the product now has none or has different ones.
            // Example: stored details 7 and new details created as 9 mean 7 and its hotspots and
            // icons are deleted.
            if (oldDetailsId != 0 && (details == null || details.getId() != oldDetailsId)) {
                deleteCookNowDetails(oldDetailsId);
            }
            mHelper.getProductDao().createOrUpdate(product);

            // A ForeignCollection was loaded from the database and is left as it is. Any other
            // collection replaces the stored attachments, and null leaves none.
            if (!(product.getAttachments() instanceof ForeignCollection)) {
                deleteByProduct(mHelper.getAttachmentDao(), product);
                if (product.getAttachments() != null) {
                    for (Attachment attachment : product.getAttachments()) {
                        attachment.setProduct(product);
                        mHelper.getAttachmentDao().create(attachment);
                    }
                }
            }
            if (!(product.getDocuments() instanceof ForeignCollection)) {
                deleteByProduct(mHelper.getDocumentsDao(), product);
                if (product.getDocuments() != null) {
                    for (Document document : product.getDocuments()) {
                        document.setProduct(product);
                        mHelper.getDocumentsDao().create(document);
                    }
                }
            }
            return null;
        });
    }

    /**
     * Each parent is created first, so every child gets the parent's generated id.
     */
    private void createCookNowDetails(CookNowDetails details) throws SQLException {
        mHelper.getCookNowDetailsDao().create(details);
        if (details.getHotspots() != null) {
            for (CookNowHotspot hotspot : details.getHotspots()) {
                hotspot.setCookNowDetails(details);
                mHelper.getCookNowHotspotDao().create(hotspot);
                if (hotspot.getIcons() != null) {
                    for (HotspotIcon icon : hotspot.getIcons()) {
                        icon.setHotspot(hotspot);
                        mHelper.getHotspotIconDao().create(icon);
                    }
                }
            }
        }
    }

    /**
     * Deletes children before parents: the icons of this details' hotspots, then the hotspots,
     * then the details row.
     */
    private void deleteCookNowDetails(int detailsId) throws SQLException {
        QueryBuilder<CookNowHotspot, Integer> hotspots = mHelper.getCookNowHotspotDao().queryBuilder();
        hotspots.selectColumns("id").where().eq("cookNowDetails_id", new SelectArg(detailsId));
        DeleteBuilder<HotspotIcon, Integer> icons = mHelper.getHotspotIconDao().deleteBuilder();
        icons.where().in("hotspot_id", hotspots);
        icons.delete();
        DeleteBuilder<CookNowHotspot, Integer> deleteHotspots = mHelper.getCookNowHotspotDao().deleteBuilder();
        deleteHotspots.where().eq("cookNowDetails_id", new SelectArg(detailsId));
        deleteHotspots.delete();
        mHelper.getCookNowDetailsDao().deleteById(detailsId);
    }

    /**
     * The product must already have its database id; rows whose product_id matches it are removed.
     */
    private static <T> void deleteByProduct(Dao<T, Integer> dao, Product product) throws SQLException {
        DeleteBuilder<T, Integer> delete = dao.deleteBuilder();
        delete.where().eq("product_id", new SelectArg(product.getId()));
        delete.delete();
    }

    // endregion

    // region SYNC VERSION

    /**
     * The stored version of the locale with the highest number, or null.
     */
    public SyncVersion getCurrentRecipesSyncVersion(String locale) throws SQLException {
        QueryBuilder<SyncVersion, Integer> query = mHelper.getSyncVersionDao().queryBuilder();
        // Descending, so the first row has the highest versionNumber.
        query.orderBy("versionNumber", false);
        return whereEq(query, "locale", locale).queryForFirst();
    }

    public void persistRecipeSyncVersion(SyncVersion version) throws SQLException {
        mHelper.getSyncVersionDao().create(version);
    }

    // endregion

    // region RECIPES (sync)

    /**
     * Empties the recipe, recipe category, ingredient, step and join tables, and the stored versions
     * that described them.
     */
    public void clearAllRecipeTables() throws SQLException {
        // The six tables are cleared one after another, outside any transaction, with the join
        // table first.
        TableUtils.clearTable(mHelper.getConnectionSource(), RecipeCategoryManyToMany.class);
        TableUtils.clearTable(mHelper.getConnectionSource(), RecipeIngredient.class);
        TableUtils.clearTable(mHelper.getConnectionSource(), RecipePreparationStep.class);
        TableUtils.clearTable(mHelper.getConnectionSource(), Recipe.class);
        TableUtils.clearTable(mHelper.getConnectionSource(), RecipeCategory.class);
        TableUtils.clearTable(mHelper.getConnectionSource(), SyncVersion.class);
    }

    public Recipe getRecipeById(String locale, String recipeId) throws SQLException {
        return whereEq(mHelper.getRecipeDao().queryBuilder(), "locale", locale, "recipeId", recipeId).queryForFirst();
    }

    public List<Recipe> getRecipesByIdList(String locale, List<String> recipeIds) throws SQLException {
        return whereEq(mHelper.getRecipeDao().queryBuilder(), "locale", locale).and().in("recipeId", args(recipeIds)).query();
    }

    public List<RecipeCategory> getRecipeCategoriesByIdList(String locale, List<String> categoryIds) throws SQLException {
        return whereEq(mHelper.getRecipeCategoryDao().queryBuilder(), "locale", locale).and().in("categoryId", args(categoryIds)).query();
    }

    /**
     * Keyed by categoryId. If two rows share one, the later row returned wins.
     */
    public Map<String, RecipeCategory> getRecipeCategoriesHashmapByLocale(String locale) throws SQLException {
        Map<String, RecipeCategory> categories = new HashMap<>();
        for (RecipeCategory category : whereEq(mHelper.getRecipeCategoryDao().queryBuilder(), "locale", locale).query()) {
            categories.put(category.getCategoryId(), category);
        }
        return categories;
    }

    /**
     * Deletes the recipes with these ids together with their ingredients and steps.
     */
    public void deleteRecipes(ArrayList<String> recipeIds) throws SQLException {
        // Subquery of these recipes' database ids, used to delete ingredients and steps before the
        // recipes. recipeId is matched in every locale.
        QueryBuilder<Recipe, Integer> recipes = mHelper.getRecipeDao().queryBuilder();
        recipes.selectColumns("id").where().in("recipeId", args(recipeIds));
        DeleteBuilder<RecipeIngredient, Integer> ingredients = mHelper.getRecipeIngredientDao().deleteBuilder();
        ingredients.where().in("recipe_id", recipes);
        ingredients.delete();
        DeleteBuilder<RecipePreparationStep, Integer> steps = mHelper.getRecipePreparationStepDao().deleteBuilder();
        steps.where().in("recipe_id", recipes);
        steps.delete();
        DeleteBuilder<Recipe, Integer> delete = mHelper.getRecipeDao().deleteBuilder();
        delete.where().in("recipeId", args(recipeIds));
        delete.delete();
    }

    /**
     * Matches categoryId in every locale. Join rows pointing at these categories are not touched
     * here.
     */
    public void deleteRecipeCategories(ArrayList<String> categoryIds) throws SQLException {
        DeleteBuilder<RecipeCategory, Integer> delete = mHelper.getRecipeCategoryDao().deleteBuilder();
        delete.where().in("categoryId", args(categoryIds));
        delete.delete();
    }

    /**
     * Matches by database id, so the recipes must be loaded or already saved.
     */
    public void deleteRecipeCategoryManyToManyByRecipe(List<Recipe> recipes) throws SQLException {
        List<SelectArg> ids = new ArrayList<>();
        for (Recipe recipe : recipes) {
            ids.add(new SelectArg(recipe.getId()));
        }
        DeleteBuilder<RecipeCategoryManyToMany, Integer> delete = mHelper.getRecipeCategoryManyToManyDao().deleteBuilder();
        delete.where().in("recipe_id", ids);
        delete.delete();
    }

    /**
     * Same as above, for categories: their database ids select the join rows.
     */
    public void deleteRecipeCategoryManyToManyByRecipeCategory(List<RecipeCategory> categories) throws SQLException {
        List<SelectArg> ids = new ArrayList<>();
        for (RecipeCategory category : categories) {
            ids.add(new SelectArg(category.getId()));
        }
        DeleteBuilder<RecipeCategoryManyToMany, Integer> delete = mHelper.getRecipeCategoryManyToManyDao().deleteBuilder();
        delete.where().in("recipeCategory_id", ids);
        delete.delete();
    }

    public void deleteRecipesIngredients(int recipeId) throws SQLException {
        DeleteBuilder<RecipeIngredient, Integer> delete = mHelper.getRecipeIngredientDao().deleteBuilder();
        delete.where().eq("recipe_id", new SelectArg(recipeId));
        delete.delete();
    }

    public void deleteRecipesPreparationSteps(int recipeId) throws SQLException {
        DeleteBuilder<RecipePreparationStep, Integer> delete = mHelper.getRecipePreparationStepDao().deleteBuilder();
        delete.where().eq("recipe_id", new SelectArg(recipeId));
        delete.delete();
    }

    /**
     * A recipe not stored yet is stored first, so each ingredient points at its row.
     */
    public void persistRecipesIngredients(final Collection<RecipeIngredient> ingredients) throws SQLException {
        TransactionManager.callInTransaction(mHelper.getConnectionSource(), () -> {
            for (RecipeIngredient ingredient : ingredients) {
                // Id 0 means the recipe has not been stored yet.
                if (ingredient.getRecipe() != null && ingredient.getRecipe().getId() == 0) {
                    saveRecipe(ingredient.getRecipe());
                }
                mHelper.getRecipeIngredientDao().create(ingredient);
            }
            return null;
        });
    }

    /**
     * A recipe not stored yet is stored first, so each step points at its row.
     */
    public void persistRecipesPreparationSteps(final Collection<RecipePreparationStep> steps) throws SQLException {
        TransactionManager.callInTransaction(mHelper.getConnectionSource(), () -> {
            for (RecipePreparationStep step : steps) {
                if (step.getRecipe() != null && step.getRecipe().getId() == 0) {
                    saveRecipe(step.getRecipe());
                }
                mHelper.getRecipePreparationStepDao().create(step);
            }
            return null;
        });
    }

    public void persistRecipes(final ArrayList<Recipe> recipes) throws SQLException {
        TransactionManager.callInTransaction(mHelper.getConnectionSource(), () -> {
            for (Recipe recipe : recipes) {
                saveRecipe(recipe);
            }
            return null;
        });
    }

    /**
     * Creates the recipe, or updates the row of the same recipeId and locale.
     */
    private void saveRecipe(Recipe recipe) throws SQLException {
        // A recipe that already has an id is updated as it is, without a lookup by recipeId.
        if (recipe.getId() == 0) {
            Recipe old = getRecipeById(recipe.getLocale(), recipe.getRecipeId());
            if (old != null) {
                recipe.setId(old.getId());
            }
        }
        mHelper.getRecipeDao().createOrUpdate(recipe);
    }

    /**
     * Creates each category, or updates the row of the same categoryId and locale.
     */
    public void persistRecipeCategories(final ArrayList<RecipeCategory> categories) throws SQLException {
        TransactionManager.callInTransaction(mHelper.getConnectionSource(), () -> {
            for (RecipeCategory category : categories) {
                // Same lookup and id copy as persistProductCategory, keyed by locale and
                // categoryId.
                RecipeCategory old = getRecipeCategory(category.getLocale(), category.getCategoryId());
                if (old != null) {
                    category.setId(old.getId());
                }
                mHelper.getRecipeCategoryDao().createOrUpdate(category);
            }
            return null;
        });
    }

    /**
     * Always creates rows, so passing the same links twice stores them twice.
     */
    public void persistRecipeCategoryManyToMany(final List<RecipeCategoryManyToMany> links) throws SQLException {
        TransactionManager.callInTransaction(mHelper.getConnectionSource(), () -> {
            for (RecipeCategoryManyToMany link : links) {
                mHelper.getRecipeCategoryManyToManyDao().create(link);
            }
            return null;
        });
    }

    // endregion

    // region RECIPES (screens)

    /**
     * Stores the favorite flag of the recipe with the same recipeId and locale.
     */
    public void persistRecipe(Recipe recipe) throws SQLException {
        // Writes only the favorite column, to every row with this recipeId and locale; the
        // recipe's other fields are ignored.
        UpdateBuilder<Recipe, Integer> update = mHelper.getRecipeDao().updateBuilder();
        update.updateColumnValue("favorite", new SelectArg(recipe.isFavorite()));
        update.where().eq("recipeId", new SelectArg(recipe.getRecipeId())).and().eq("locale", new SelectArg(recipe.getLocale()));
        update.update();
    }

    public RecipeCategory getRecipeCategory(String locale, String categoryId) throws SQLException {
        return whereEq(mHelper.getRecipeCategoryDao().queryBuilder(), "locale", locale, "categoryId", categoryId).queryForFirst();
    }

    public List<RecipeCategory> getRecipeCategoriesByType(Product product, String type) throws SQLException {
        // The product is matched by its database id.
        return whereEq(mHelper.getRecipeCategoryDao().queryBuilder(), "product_id", product.getId(), "type", type).query();
    }

    /**
     * The recipes of a category (by its database id), by title.
     */
    public List<Recipe> getRecipesLists(int recipeCategoryId, boolean ascending) throws SQLException {
        return getRecipesLists(recipeCategoryId, ascending, false);
    }

    /**
     * The recipes of a category (by its database id), by nationality and then title when
     * byNationality is set, else by title.
     */
    public List<Recipe> getRecipesLists(int recipeCategoryId, boolean ascending, boolean byNationality) throws SQLException {
        // The category's join rows give the recipe ids. The recipes are then sorted in memory, not
        // by the database.
        QueryBuilder<RecipeCategoryManyToMany, Integer> links = mHelper.getRecipeCategoryManyToManyDao().queryBuilder();
        links.selectColumns("recipe_id").where().eq("recipeCategory_id", new SelectArg(recipeCategoryId));
        QueryBuilder<Recipe, Integer> query = mHelper.getRecipeDao().queryBuilder();
        query.where().in("id", links);
        return sort(query.query(), ascending, byNationality);
    }

    /**
     * The recipes of the product in the locale, by title.
     */
    public List<Recipe> getAllRecipes(String productId, String locale, boolean ascending) throws SQLException {
        return sort(recipesOfProduct(productId, locale).query(), ascending, false);
    }

    public List<Recipe> getAllFavoritesRecipes(String productId, String locale, boolean ascending) throws SQLException {
        return sort(recipesOfProduct(productId, locale).and().eq("favorite", new SelectArg(true)).query(), ascending, false);
    }

    /**
     * Subquery of database ids of products with this productId and locale. The recipes must share
     * the locale and point at one of them.
     */
    private Where<Recipe, Integer> recipesOfProduct(String productId, String locale) throws SQLException {
        QueryBuilder<Product, Integer> products = mHelper.getProductDao().queryBuilder();
        whereEq(products.selectColumns("id"), "productId", productId, "locale", locale);
        return whereEq(mHelper.getRecipeDao().queryBuilder(), "locale", locale).and().in("product_id", products);
    }

    /**
     * Recipes whose title or description holds the keyword, within the category of that
     * categoryId when it is not null.
     */
    public List<Recipe> filterRecipesByKeyword(String keyword, String categoryId) throws SQLException {
        QueryBuilder<Recipe, Integer> query = mHelper.getRecipeDao().queryBuilder();
        Where<Recipe, Integer> where = query.where();
        // % on both sides finds the keyword anywhere. A % or _ inside the keyword also acts as a
        // wildcard, and SQLite LIKE ignores case for ASCII letters. No locale filter applies.
        String pattern = "%" + keyword + "%";
        where.or(where.like("recipeTitle", new SelectArg(pattern)), where.like("description", new SelectArg(pattern)));
        // categoryId is matched in every locale, so links to that category in any locale count.
        if (categoryId != null) {
            QueryBuilder<RecipeCategory, Integer> categories = mHelper.getRecipeCategoryDao().queryBuilder();
            whereEq(categories.selectColumns("id"), "categoryId", categoryId);
            QueryBuilder<RecipeCategoryManyToMany, Integer> links = mHelper.getRecipeCategoryManyToManyDao().queryBuilder();
            links.selectColumns("recipe_id").where().in("recipeCategory_id", categories);
            where.and().in("id", links);
        }
        return query.query();
    }

    /**
     * Sorts the given list in place and returns the same list. With byNationality, ties on
     * nationality fall back to the title.
     */
    private static List<Recipe> sort(List<Recipe> recipes, final boolean ascending, final boolean byNationality) {
        Collections.sort(recipes, (a, b) -> {
            int result = byNationality ? compareText(a.getNationality(), b.getNationality()) : 0;
            if (result == 0) {
                result = compareText(a.getRecipeTitle(), b.getRecipeTitle());
            }
            // Descending order flips the whole result, so null values then come first.
            return ascending ? result : -result;
        });
        return recipes;
    }

    /**
     * Ignoring case; null goes last.
     */
    private static int compareText(String a, String b) {
        // Example: (null, "Soup") gives 1, so null sorts after "Soup".
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return a.compareToIgnoreCase(b);
    }

    // endregion

    /**
     * Sets the query's where clause to column = value for each pair, all joined by AND; values are
     * bound as arguments.
     */
    private static <T> Where<T, Integer> whereEq(QueryBuilder<T, Integer> query, Object... columnsAndValues) throws SQLException {
        // Takes an even number of arguments, a column name followed by its value. Example:
        // ("locale", "de", "recipeId", null) builds locale = ? AND recipeId IS NULL.
        Where<T, Integer> where = query.where();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            if (i > 0) {
                where.and();
            }
            // Android binds no null argument: a null value is matched with IS NULL.
            if (columnsAndValues[i + 1] == null) {
                where.isNull((String) columnsAndValues[i]);
            } else {
                where.eq((String) columnsAndValues[i], new SelectArg(columnsAndValues[i + 1]));
            }
        }
        return where;
    }

    /**
     * One bound argument per value, for IN clauses.
     */
    private static List<SelectArg> args(Collection<String> values) {
        List<SelectArg> args = new ArrayList<>();
        for (String value : values) {
            args.add(new SelectArg(value));
        }
        return args;
    }
}
