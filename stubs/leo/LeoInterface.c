/*
 * Stand-in for the maker's closed native library LeoInterface (vehicle database and protocol
 * engine). Every native method of com.belralix.leolibrary and com.belralix.vcicomm forwards to
 * com.belralix.leostub.LeoNative.call(name, this, a, b, c) in stubs/, which does the work; an
 * exception thrown there reaches the caller as it is. The class is looked up through the class
 * loader of the caller's class, so it is the one of the same (Robolectric sandbox) loader.
 */
#include <jni.h>
#include <stddef.h>

static jclass stub;
static jmethodID call;

static jobject fwd(JNIEnv *e, jobject self, const char *name, jobject a, jobject b, jobject c)
{
	if (stub == NULL) {
		jclass classClass = (*e)->FindClass(e, "java/lang/Class");
		jclass loaderClass = (*e)->FindClass(e, "java/lang/ClassLoader");
		jclass cls = (*e)->IsInstanceOf(e, self, classClass) ? (jclass) self : (*e)->GetObjectClass(e, self);
		jobject loader = (*e)->CallObjectMethod(e, cls,
			(*e)->GetMethodID(e, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;"));
		jobject k = (*e)->CallObjectMethod(e, loader,
			(*e)->GetMethodID(e, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
			(*e)->NewStringUTF(e, "com.belralix.leostub.LeoNative"));
		if ((*e)->ExceptionCheck(e))
			return NULL;
		call = (*e)->GetStaticMethodID(e, k, "call", "(Ljava/lang/String;Ljava/lang/Object;"
			"Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
		stub = (*e)->NewGlobalRef(e, k);
	}
	return (*e)->CallStaticObjectMethod(e, stub, call, (*e)->NewStringUTF(e, name), self, a, b, c);
}

static jobject box(JNIEnv *e, const char *cls, const char *sig, jint v)
{
	jclass k = (*e)->FindClass(e, cls);
	return (*e)->CallStaticObjectMethod(e, k, (*e)->GetStaticMethodID(e, k, "valueOf", sig), v);
}
#define INT(v) box(e, "java/lang/Integer", "(I)Ljava/lang/Integer;", v)
#define BYTE(v) box(e, "java/lang/Byte", "(B)Ljava/lang/Byte;", v)

/* One macro per signature shape: V void, O object, Z boolean result; then the arguments. */
#define FN(ret, p, c, m, ...) JNIEXPORT ret JNICALL Java_com_belralix_##p##_##c##_##m(JNIEnv *e, jobject s, ##__VA_ARGS__)
#define NAME(c, m) #c "." #m
#define V0(p, c, m) FN(void, p, c, m) { fwd(e, s, NAME(c, m), NULL, NULL, NULL); }
#define V1(p, c, m) FN(void, p, c, m, jobject a) { fwd(e, s, NAME(c, m), a, NULL, NULL); }
#define V2(p, c, m) FN(void, p, c, m, jobject a, jobject b) { fwd(e, s, NAME(c, m), a, b, NULL); }
#define V3(p, c, m) FN(void, p, c, m, jobject a, jobject b, jobject d) { fwd(e, s, NAME(c, m), a, b, d); }
#define VI(p, c, m) FN(void, p, c, m, jint a) { fwd(e, s, NAME(c, m), INT(a), NULL, NULL); }
#define VIO(p, c, m) FN(void, p, c, m, jint a, jobject b) { fwd(e, s, NAME(c, m), INT(a), b, NULL); }
#define VBO(p, c, m) FN(void, p, c, m, jbyte a, jobject b) { fwd(e, s, NAME(c, m), BYTE(a), b, NULL); }
#define O0(p, c, m) FN(jobject, p, c, m) { return fwd(e, s, NAME(c, m), NULL, NULL, NULL); }
#define O1(p, c, m) FN(jobject, p, c, m, jobject a) { return fwd(e, s, NAME(c, m), a, NULL, NULL); }
#define OI(p, c, m) FN(jobject, p, c, m, jint a) { return fwd(e, s, NAME(c, m), INT(a), NULL, NULL); }
#define OOI(p, c, m) FN(jobject, p, c, m, jobject a, jint b) { return fwd(e, s, NAME(c, m), a, INT(b), NULL); }
#define Z1(p, c, m) FN(jboolean, p, c, m, jobject a) { \
	jobject r = fwd(e, s, NAME(c, m), a, NULL, NULL); \
	return r == NULL ? JNI_FALSE : (*e)->CallBooleanMethod(e, r, \
		(*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/Boolean"), "booleanValue", "()Z")); }

#define L leolibrary
#define DV leolibrary_database_dvdb
#define SV leolibrary_database_svdb
#define LOC leolibrary_localization
#define VC vcicomm

V0(L, LeoInterface, nativeCleanup)
VI(L, LeoInterface, nativeInit)
VI(L, LeoInterface, nativeLanguageChanged)
OI(leolibrary_common, LeoStatus, nativeGetDescription)
OI(leolibrary_common, LeoStatus, nativeGetString)
OI(LOC, LeoSIDString, nativeGet)
OOI(LOC, LeoDatabaseString, nativeGet)

/* DVDB queries */
O0(DV, DVDBQueryDTCLookupModuleList, nativeOpen) V1(DV, DVDBQueryDTCLookupModuleList, nativeClose)
V2(DV, DVDBQueryDTCLookupModuleList, nativeLoad) VIO(DV, DVDBQueryDTCLookupModuleList, nativeSelect)
O0(DV, DVDBQueryDTCs, nativeOpen) V1(DV, DVDBQueryDTCs, nativeClose) V1(DV, DVDBQueryDTCs, nativeFlush)
V2(DV, DVDBQueryDTCs, nativeLoad) V2(DV, DVDBQueryDTCs, nativeUpdate)
O0(DV, DVDBQueryEraseDTCsModuleList, nativeOpen) V1(DV, DVDBQueryEraseDTCsModuleList, nativeClose)
V2(DV, DVDBQueryEraseDTCsModuleList, nativeLoad) VIO(DV, DVDBQueryEraseDTCsModuleList, nativeSelect)
O0(DV, DVDBQueryGlobalAddressList, nativeOpen) V1(DV, DVDBQueryGlobalAddressList, nativeClose)
V2(DV, DVDBQueryGlobalAddressList, nativeLoad) VBO(DV, DVDBQueryGlobalAddressList, nativeSelect)
O0(DV, DVDBQueryIMReadiness, nativeOpen) V1(DV, DVDBQueryIMReadiness, nativeClose)
V1(DV, DVDBQueryIMReadiness, nativeFlush) V2(DV, DVDBQueryIMReadiness, nativeLoad)
O0(DV, DVDBQueryIdentifixPurchaseAvailability, nativeOpen)
V1(DV, DVDBQueryIdentifixPurchaseAvailability, nativeClose) Z1(DV, DVDBQueryIdentifixPurchaseAvailability, nativeGet)
O0(DV, DVDBQueryPIDMap, nativeOpen) V1(DV, DVDBQueryPIDMap, nativeClose) V1(DV, DVDBQueryPIDMap, nativeFlush)
V2(DV, DVDBQueryPIDMap, nativeLoad)
O0(DV, DVDBQueryPurchasingModuleList, nativeOpen) V1(DV, DVDBQueryPurchasingModuleList, nativeClose)
V2(DV, DVDBQueryPurchasingModuleList, nativeLoad)
O0(DV, DVDBQueryReadDTCsModuleList, nativeOpen) V1(DV, DVDBQueryReadDTCsModuleList, nativeClose)
V2(DV, DVDBQueryReadDTCsModuleList, nativeLoad) VIO(DV, DVDBQueryReadDTCsModuleList, nativeSelect)
O0(DV, DVDBQueryVehicleIDDataBlock, nativeOpen) V1(DV, DVDBQueryVehicleIDDataBlock, nativeClose)
V2(DV, DVDBQueryVehicleIDDataBlock, nativeCommit) V1(DV, DVDBQueryVehicleIDDataBlock, nativeFlush)
V2(DV, DVDBQueryVehicleIDDataBlock, nativeLoad)
O0(DV, DVDBQueryVehicleProfile, nativeOpen) V1(DV, DVDBQueryVehicleProfile, nativeClose)
V2(DV, DVDBQueryVehicleProfile, nativeCommit) V1(DV, DVDBQueryVehicleProfile, nativeFlush)
V2(DV, DVDBQueryVehicleProfile, nativeLoad) V2(DV, DVDBQueryVehicleProfile, nativeUpdate)

/* SVDB queries and the vehicle selection session */
O1(SV, SVDBQueryDTCLookup, nativeOpen) V1(SV, SVDBQueryDTCLookup, nativeClose) V2(SV, SVDBQueryDTCLookup, nativeLoad)
O0(SV, SVDBQueryDatabaseVersion, nativeOpen) V1(SV, SVDBQueryDatabaseVersion, nativeClose)
V2(SV, SVDBQueryDatabaseVersion, nativeLoad)
O0(SV, SVDBQueryIdentifixFixes, nativeOpen) V1(SV, SVDBQueryIdentifixFixes, nativeClose)
V3(SV, SVDBQueryIdentifixFixes, nativeLoad)
O1(SV, SVDBQueryPIDValues, nativeOpen) V1(SV, SVDBQueryPIDValues, nativeClose) V2(SV, SVDBQueryPIDValues, nativeLoad)
V0(SV, VehicleSelectionQuery, nativeBackStep) V0(SV, VehicleSelectionQuery, nativeCleanup)
V0(SV, VehicleSelectionQuery, nativeInit) VI(SV, VehicleSelectionQuery, nativeNextStep)
V1(SV, VehicleSelectionQuery, nativeVINQuery)

/* vehicle communication tasks */
#define TASK(c) V0(VC, c, nativeCancel) V0(VC, c, nativeExec)
TASK(CalibrateVSATask) TASK(ConstructVehicleIDBlockTask) TASK(DiscoverGlobalAddressesTask)
TASK(DiscoverModulesTask) TASK(EraseCodesTask) TASK(GetLiveDataTask) TASK(QuickCheckTask) TASK(ReadCodesTask)
TASK(RetrieveVehicleIDBlockTask) TASK(SetPermanentVehicleIDTask) TASK(ValidatePIDsTask)
