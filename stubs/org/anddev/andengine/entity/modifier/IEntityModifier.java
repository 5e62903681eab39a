// Plain stand-in for AndEngine GLES1: modifier of an entity
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	public IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

	public static interface IEntityModifierListener extends IModifierListener<IEntity> {
	}
}
