/*
 * Minimal ActiveAndroid model with a single Name column stored in the MockModel table.
 */
package cn.obbetor.market.promotion.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@SuppressWarnings("serial")
@Table(name = "MockModel")
public class TestModel extends Model implements Serializable {

    @Column(name = "Name")
    public String name;
}
